/*
 * Maps the context's current configuration orientation to ScreenOrientation, treating any value
 * other than portrait or landscape as portrait.
 */
package com.calravel.pma.common.ui

import android.content.Context
import android.content.res.Configuration

val Context.screenOrientation: ScreenOrientation
    get() = when (resources.configuration.orientation) {
        Configuration.ORIENTATION_PORTRAIT -> ScreenOrientation.PORTRAIT
        Configuration.ORIENTATION_LANDSCAPE -> ScreenOrientation.LANDSCAPE
        else -> FALLBACK_ORIENTATION
    }

/**
 * Reads the raw configuration value, so an undefined orientation gives false here.
 */
val Context.isOrientationLandscape: Boolean
    inline get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

private val FALLBACK_ORIENTATION = ScreenOrientation.PORTRAIT
