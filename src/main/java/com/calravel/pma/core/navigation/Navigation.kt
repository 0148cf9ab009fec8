/*
 * Sends a navigation request to the router held by the App application object.
 */
package com.calravel.pma.core.navigation

import android.content.Context
import com.calravel.App

fun Context.performNavigation(request: NavigationRequest) {
    val router = (applicationContext as App).navigation.router
    router.navigate(request)
}
