/*
 * Base fragment that takes the app-wide Model when it is constructed and turns on its options
 * menu.
 */
package com.calravel.app

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.calravel.App
import com.calravel.commons.android.app.FrameworkFragment
import com.calravel.model.Model

abstract class BaseFragment : FrameworkFragment {
    val model: Model

    constructor() : super() {
        // App.ctx() must be non-null when any fragment is constructed, or the !! throws a
        // NullPointerException.
        model = App.ctx()!!.model()
    }

    constructor(@LayoutRes layoutResId: Int) : super(layoutResId) {
        model = App.ctx()!!.model()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets every subclass add items through onCreateOptionsMenu.
        setHasOptionsMenu(true)
    }

    /**
     * Null when the fragment is not attached or its host is not an AppCompatActivity.
     */
    val actionBar: ActionBar?
        get() =
            (activity as? AppCompatActivity)?.supportActionBar
}
