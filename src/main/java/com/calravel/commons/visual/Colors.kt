package com.calravel.commons.visual

import android.graphics.Color
import java.util.Locale

/**
 * Colors (ARGB ints) as CSS and HTML write them.
 */
object Colors {
    /** "rgba(r, g, b, a)" with a from 0 to 1. */
    @JvmStatic
    fun toCssRgbaExpression(color: Int): String =
        String.format(Locale.ROOT, "rgba(%d, %d, %d, %.3f)",
            Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f)

    /** "#rrggbb"; the alpha is left out. */
    @JvmStatic
    fun toHex(color: Int): String = String.format(Locale.ROOT, "#%06x", color and 0xffffff)
}
