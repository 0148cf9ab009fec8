/*
 * Shows or hides a view. setDisplaying hides with GONE, which frees its layout space, and
 * setVisibility hides with INVISIBLE, which keeps it. Both write only on a change and return true
 * only then.
 */
package com.calravel.common.ktx.android

import android.view.View

fun View.setDisplaying(visible: Boolean): Boolean {
    val visibility = when {
        visible -> View.VISIBLE
        else -> View.GONE
    }

    if (this.visibility != visibility) {
        this.visibility = visibility
        return true
    }
    return false
}

fun View.setVisibility(visible: Boolean): Boolean {
    val visibility = when {
        visible -> View.VISIBLE
        else -> View.INVISIBLE
    }

    if (this.visibility != visibility) {
        this.visibility = visibility
        return true
    }
    return false
}

/** Shown (VISIBLE) or not; setting false makes the view GONE, as [setDisplaying] does. */
var View.isDisplaying: Boolean
    get() = visibility == View.VISIBLE
    /**
     * On the JVM the setter is named setIsDisplaying, which keeps it apart from the setDisplaying
     * function.
     */
    @JvmName("setIsDisplaying")
    set(value) {
        setDisplaying(value)
    }
