/*
 * Looks up a required child view by id through ViewCompat, which throws if none is found; the cast
 * to V is unchecked.
 */
package com.calravel.commons.extension.androidx.core

import android.view.View
import androidx.annotation.IdRes
import androidx.core.view.ViewCompat

fun <V : View> View.requireViewByIdCompat(@IdRes id: Int): V {
    @Suppress("UNCHECKED_CAST")
    return ViewCompat.requireViewById<View>(this, id) as V
}
