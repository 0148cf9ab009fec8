/*
 * Kotlin extensions that resolve a color resource id to an ARGB int through the androidx compat
 * helpers, from either Resources or a Context.
 */
package com.calravel.commons.extension.androidx.core

import android.content.Context
import android.content.res.Resources
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

/**
 * A null theme resolves the color without any theme attributes.
 */
fun Resources.getColorCompat(@ColorRes id: Int, theme: Resources.Theme? = null): Int {
    return ResourcesCompat.getColor(this, id, theme)
}

/** The color in this context's theme. */
fun Context.getColorCompat(@ColorRes id: Int): Int {
    return ContextCompat.getColor(this, id)
}
