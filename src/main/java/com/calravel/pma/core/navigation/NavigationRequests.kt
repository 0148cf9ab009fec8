package com.calravel.pma.core.navigation

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The requests every navigator carries out itself: a fragment shown in the screen's container, an
 * activity started from an intent, and a request resolved only when it is carried out.
 */
object NavigationRequests {

    /**
     * Null args leave the fragment with no arguments.
     */
    class ByFragmentClass(val fragmentClass: Class<out Fragment>, val args: Bundle?) : NavigationRequest

    class ByIntent(val intent: Intent) : NavigationRequest

    /**
     * [resolve] runs when the request is carried out; a null result navigates nowhere.
     */
    class Deferred(val resolve: () -> NavigationRequest?) : NavigationRequest

    /**
     * Gives Java a fragment(Class) overload that passes null args.
     */
    @JvmStatic
    @JvmOverloads
    fun fragment(fragmentClass: Class<out Fragment>, args: Bundle? = null): NavigationRequest =
        ByFragmentClass(fragmentClass, args)

    @JvmStatic
    fun intent(intent: Intent): NavigationRequest = ByIntent(intent)

    fun defer(resolve: () -> NavigationRequest?): NavigationRequest = Deferred(resolve)
}
