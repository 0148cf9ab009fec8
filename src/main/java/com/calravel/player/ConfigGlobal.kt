package com.calravel.player
