package com.calravel.pma.core.assembly

/**
 * Work a feature does once when the application starts, after the graph has injected it.
 */
fun interface StartupHook<T> {
    /**
     * T is the type of application the hook receives.
     */
    fun onStartup(app: T)
}
