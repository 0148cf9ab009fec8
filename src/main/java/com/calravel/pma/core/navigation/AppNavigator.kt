package com.calravel.pma.core.navigation

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.calravel.App
import com.calravel.pma.feature.main.view.MainActivity

/**
 * Carries out navigation requests in [activity]. A fragment replaces the one in the container
 * [containerId]; an activity with no container (an id of 0 or less) hands the fragment to
 * MainActivity. Intents are started, deferred requests resolved, Back goes back, and any other
 * request goes to the handler registered for its class, whose follow-up request is carried out
 * in turn.
 */
open class AppNavigator(protected val activity: FragmentActivity, private val containerId: Int) {

    /**
     * The class of the fragment this navigator last showed, or null before the first one.
     */
    var lastFragmentClass: Class<out Fragment>? = null
        /**
         * Only showFragment sets it, after committing; a request handed to MainActivity leaves it
         * unchanged.
         */
        private set

    open fun navigate(
        request: NavigationRequest,
        handlers: Map<Class<out NavigationRequest>, NavigationHandler<*>>
    ) {
        when (request) {
            is NavigationRequests.ByFragmentClass -> showFragment(request)
            is NavigationRequests.ByIntent -> activity.startActivity(request.intent)
            is NavigationRequests.Deferred -> request.resolve()?.let { navigate(it, handlers) }
            is Router.Command.Back -> activity.onBackPressedDispatcher.onBackPressed()
            else -> {
                // Looked up by the request's exact class, so a subclass needs its own entry; the
                // map must pair each class with a handler of that request type.
                @Suppress("UNCHECKED_CAST")
                val handler = handlers[request.javaClass] as NavigationHandler<NavigationRequest>?
                    ?: throw IllegalArgumentException("No navigation handler for ${request.javaClass.name}")
                // A null follow-up ends the chain; a handler that keeps returning requests keeps
                // this recursing.
                handler.handle(activity, request)?.let { navigate(it, handlers) }
            }
        }
    }

    private fun showFragment(request: NavigationRequests.ByFragmentClass) {
        // The request is stored before MainActivity starts; CLEAR_TOP with SINGLE_TOP brings an
        // existing MainActivity forward instead of stacking a new one.
        if (containerId <= 0) {
            // Kept for MainActivity's navigator, which receives it once it is attached.
            (activity.applicationContext as App).navigation.navigatorHolder.pendingNavigationRequest = request
            activity.startActivity(
                Intent(activity, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
            return
        }
        val fragmentManager = activity.supportFragmentManager
        // Created through the manager's fragment factory, so a factory set on the manager is used.
        val fragment = fragmentManager.fragmentFactory.instantiate(activity.classLoader, request.fragmentClass.name)
        fragment.arguments = request.args
        // Committing after state is saved doesn't throw, but the change can be lost if the
        // activity is restored from saved state.
        fragmentManager.beginTransaction()
            .replace(containerId, fragment)
            .commitAllowingStateLoss()
        lastFragmentClass = request.fragmentClass
    }
}
