package com.calravel.pma.feature.main.view

import android.content.Context
import android.widget.LinearLayout

/**
 * Horizontal tab strip. With dividers on, it takes the divider drawable, where to show it and its
 * padding from the style the theme attribute names.
 */
class IcsLinearLayout(context: Context, themeAttr: Int, withDividers: Boolean) : LinearLayout(context) {

    init {
        orientation = HORIZONTAL
        if (withDividers) {
            // Each attribute is read through its own single-entry array, so index 0 is always the
            // attribute asked for.
            val a = context.obtainStyledAttributes(null, DIVIDER_ATTRS, themeAttr, 0)
            dividerDrawable = a.getDrawable(0)
            a.recycle()
            val b = context.obtainStyledAttributes(null, SHOW_DIVIDERS_ATTRS, themeAttr, 0)
            // A style without showDividers draws no dividers, and a missing padding is 0 pixels.
            showDividers = b.getInt(0, SHOW_DIVIDER_NONE)
            b.recycle()
            val c = context.obtainStyledAttributes(null, DIVIDER_PADDING_ATTRS, themeAttr, 0)
            dividerPadding = c.getDimensionPixelSize(0, 0)
            c.recycle()
        }
    }

    private companion object {
        val DIVIDER_ATTRS = intArrayOf(android.R.attr.divider)
        val SHOW_DIVIDERS_ATTRS = intArrayOf(android.R.attr.showDividers)
        val DIVIDER_PADDING_ATTRS = intArrayOf(android.R.attr.dividerPadding)
    }
}
