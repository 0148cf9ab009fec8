package com.calravel.pma.feature.pbs.tvss.assembly

import com.calravel.pma.feature.pbs.tvss.api.PbsTvssApi

/**
 * Holds the feature's component, built on first use, so every screen shares one ScheduleManager
 * and its caches.
 */
object PbsTvss {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build one component.
     */
    private val api: PbsTvssApi by lazy { PbsTvssComponent.initAndGet() }

    @JvmStatic
    fun injector(): PbsTvssApi = api
}
