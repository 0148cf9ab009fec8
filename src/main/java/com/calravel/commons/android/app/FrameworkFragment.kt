/*
 * Base fragment that registers itself with the default Scheduler in onStart and onResume,
 * unregisters in onPause and onStop, and gives subclasses a typed view lookup.
 */
package com.calravel.commons.android.app

import android.view.View
import androidx.annotation.ContentView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

open class FrameworkFragment : Fragment {

    constructor() : super()

    @ContentView
    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    override fun onStart() {
        super.onStart()
        Scheduler.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        Scheduler.getDefault().register(this)
    }

    override fun onPause() {
        // Unregistering comes before super.onPause, so it runs while the fragment is still
        // resumed.
        Scheduler.getDefault().unregister(this)
        super.onPause()
    }

    override fun onStop() {
        Scheduler.getDefault().unregister(this)
        super.onStop()
    }

    fun <T : View> findView(@IdRes resId: Int): T {
        // Throws IllegalStateException when there is no view; the !! throws when no view has
        // resId.
        return checkNotNull(view, { "Fragment has no view" }).findViewById<T>(resId)!!
    }
}
