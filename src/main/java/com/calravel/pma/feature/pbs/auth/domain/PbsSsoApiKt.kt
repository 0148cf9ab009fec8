package com.calravel.pma.feature.pbs.auth.domain
