package com.calravel.pma.feature.pbs.tvss.assembly

import javax.inject.Scope

/** One instance per [PbsTvssComponent]. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PbsTvssScope
