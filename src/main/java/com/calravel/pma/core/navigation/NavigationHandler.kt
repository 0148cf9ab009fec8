/*
 * Single-method handler that performs a typed NavigationRequest on an activity and may return
 * another request.
 */
package com.calravel.pma.core.navigation

import androidx.fragment.app.FragmentActivity

fun interface NavigationHandler<T : NavigationRequest> {
    fun handle(activity: FragmentActivity, request: T): NavigationRequest?
}
