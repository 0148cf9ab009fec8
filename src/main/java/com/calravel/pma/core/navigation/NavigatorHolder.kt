/*
 * Passes requests to the attached navigator, or holds one until a navigator is set.
 */
package com.calravel.pma.core.navigation

class NavigatorHolder(
  val handlers: Map<Class<out NavigationRequest>, NavigationHandler<*>>
) {

  /**
   * Holds only one request, so a second execute while detached replaces the first.
   */
  var pendingNavigationRequest: NavigationRequest? = null

  var navigator: AppNavigator? = null
    set(value) {
      field = value
      // Deliver a request that was queued while no navigator was attached
      if (field != null && pendingNavigationRequest != null) {
        field!!.navigate(pendingNavigationRequest!!, handlers)
        pendingNavigationRequest = null
      }
    }

  fun removeNavigator() {
    navigator = null
  }

  fun execute(request: NavigationRequest) {
    // When the call yields null, as with no navigator attached, the request is queued for the
    // setter.
    navigator?.navigate(request, handlers) ?: let {
      pendingNavigationRequest = request
    }
  }
}
