package com.calravel.commons.extension.androidx.core

import android.content.res.Resources
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

/**
 * A null theme resolves theme-dependent color attributes against no theme.
 */
fun Resources.getColorCompat(@ColorRes id: Int, theme: Resources.Theme?): Int {
    return ResourcesCompat.getColor(this, id, theme)
}
