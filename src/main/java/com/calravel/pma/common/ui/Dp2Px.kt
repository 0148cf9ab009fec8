/*
 * Converts dp to pixels by multiplying by the system display density.
 */
package com.calravel.pma.common.ui

import android.content.res.Resources

val Int.dp2px
    inline get() = this * Resources.getSystem().displayMetrics.density

val Float.dp2px
    inline get() = this * Resources.getSystem().displayMetrics.density
