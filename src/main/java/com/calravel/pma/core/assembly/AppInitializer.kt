package com.calravel.pma.core.assembly

import com.calravel.App

/**
 * Runs every registered [StartupHook] once, from the application's onCreate.
 */
class AppInitializer(private val hooks: Set<StartupHook<App>>) {

    fun onStartup(app: App) {
        // A hook that throws stops the hooks after it from running.
        hooks.forEach { it.onStartup(app) }
    }
}
