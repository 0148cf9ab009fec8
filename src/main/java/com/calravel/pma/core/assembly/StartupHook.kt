package com.calravel.pma.core.assembly

import android.app.Application

/**
 * Work a feature does once when the application starts, after the graph has injected it.
 */
fun interface StartupHook<T : Application> {
    fun onStartup(application: T)
}
