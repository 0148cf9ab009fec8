package com.calravel.commons.extension.androidx.viewbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.LazyThreadSafetyMode
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Lazily initializes a ViewBinding for activities.
 * Usage:

 * private val binding: ActivityMainBinding by viewBinding(ActivityMainBinding::inflate)
 *
 *  In the end we get back what we would get with the default way of initializing binding:

 * private lateinit var binding: ActivityMainBinding
 * override fun onCreate(savedInstanceState: Bundle?) {
 *     ..
 *     binding = ActivityMainBinding.inflate(layoutInflater)
 *     setContentView(binding.root)
 *     ..
 * }
 */
inline fun <T : ViewBinding> AppCompatActivity.viewBinding(crossinline factory: (LayoutInflater) -> T) = lazy(LazyThreadSafetyMode.NONE) {
    // NONE skips locking, so read the binding only from the main thread.
    factory.invoke(layoutInflater)
}

/**
 * Lazily binds a ViewBinding for fragments; the binding is dropped when the view is destroyed.
 * Usage:

 * private val binding: FragmentHomeBinding by viewBinding(FragmentHomeBinding::bind)
 *
 *  In the end we get back what we would get with the default way of initializing binding:

 * private lateinit var binding: FragmentHomeBinding
 * override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
 *     ..
 *     binding = FragmentHomeBinding.bind(view)
 *     ..
 * }
 */
inline fun <T : ViewBinding> Fragment.viewBinding(crossinline factory: (View) -> T): ReadOnlyProperty<Fragment, T> = object: ReadOnlyProperty<Fragment, T>, DefaultLifecycleObserver {
    // Cached binding; null until first read and again after the view lifecycle is destroyed.
    private var binding: T? = null

    // Clearing here drops the view references so a destroyed view is not kept alive; the next read
    // rebinds to the new view.
    override fun onDestroy(owner: LifecycleOwner) {
        binding = null
    }

    // Same object as this, kept as a LifecycleObserver so it can be added to the view lifecycle.
    private val cleaner: LifecycleObserver = this

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        return binding ?: run {
            // Throws if read before onCreateView returns or after onDestroyView, when there is no
            // view lifecycle owner.
            val lifecycle = viewLifecycleOwner.lifecycle
            check(lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
                "View's lifecycle is in DESTROYED state"
            }
            // Registered on each rebind, so every new view lifecycle gets its own cleanup.
            lifecycle.addObserver(cleaner)
            // requireView() throws when the fragment has no view.
            factory.invoke(requireView()).also { binding = it }
        }
    }
}

/**
 * Returns a ViewBinding inflated from the given View's context, with this ViewGroup as parent
 * but not attached to it.

 * Usage: viewGroup.viewBinding(ItemHomeBinding::inflate)
 */
inline fun <T : ViewBinding> ViewGroup.viewBinding(factory: (LayoutInflater, ViewGroup, Boolean) -> T
): T = factory.invoke(LayoutInflater.from(this.context), this, false)
