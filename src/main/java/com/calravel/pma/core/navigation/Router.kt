/*
 * Sends every request through one NavigatorHolder, which is built from handlers keyed by request
 * class. The fragment overloads only wrap a class and optional arguments into a request, and exit
 * sends the Back command.
 */
package com.calravel.pma.core.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * @param [handlers] - map with inspection [NavigationHandler] for any [NavigationRequest]
 */
class Router(handlers: Map<Class<out NavigationRequest>, NavigationHandler<*>>) {

    internal val navigationHolder = NavigatorHolder(handlers)

    fun navigate(request: NavigationRequest) {
        navigationHolder.execute(request)
    }

    fun navigate(fragmentClass: Class<out Fragment>) {
        val navigation: NavigationRequest = NavigationRequests.fragment(fragmentClass)
        navigate(navigation)
    }

    fun navigate(fragmentClass: Class<out Fragment>, args: Bundle) {
        val navigation: NavigationRequest = NavigationRequests.fragment(fragmentClass, args)
        navigate(navigation)
    }


    fun exit() {
        navigate(Command.Back)
    }


    /**
     * The internal constructor keeps new commands inside this module; Back is a singleton request
     * that is routed like any other.
     */
    open class Command internal constructor() : NavigationRequest {
        object Back : Command()
    }
}
