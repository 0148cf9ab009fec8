package com.calravel.pma

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.calravel.BuildConfig
import com.calravel.commons.android.app.Ctx
import kotlin.reflect.KClass

/** The extra (of an activity's intent) and argument (of a fragment) holding its launch arguments. */
const val LAUNCH_ARGS = BuildConfig.APPLICATION_ID + ".LAUNCH_ARGS"

/** A fragment's arguments bundle holding these launch arguments. */
fun bundleOfLaunchArgs(args: Parcelable): Bundle = Bundle().apply { putParcelable(LAUNCH_ARGS, args) }

/** An intent that starts the activity with these launch arguments. */
fun pmaIntent(activity: KClass<out Activity>, args: Parcelable, context: Context = Ctx.get()): Intent =
    Intent(context, activity.java).putExtra(LAUNCH_ARGS, args)

/**
 * Uses the context from Ctx.get().
 */
fun KClass<out Activity>.pmaIntent(args: Parcelable): Intent = pmaIntent(this, args)

/** The launch arguments the activity was started with; throws when it has none. */
fun <T : Parcelable> Activity.requireLaunchArgs(): T {
    // The cast is unchecked: a stored value of another type fails with ClassCastException only
    // where the caller uses it.
    @Suppress("UNCHECKED_CAST")
    return checkNotNull(intent.extras?.let { getParcelable(it) }) { "Activity doesn't have any launching arguments" } as T
}

/** The fragment's launch arguments, kept in its arguments bundle. */
var Fragment.launchArgs: Parcelable?
    get() = arguments?.let { getParcelable(it) }
    set(value) {
        // An existing bundle is kept so other arguments stay; setArguments is refused once the
        // fragment's state is saved, so it is called only when there is no bundle.
        val args = arguments
        if (args != null) args.putParcelable(LAUNCH_ARGS, value)
        else arguments = Bundle().apply { putParcelable(LAUNCH_ARGS, value) }
    }

/**
 * From API 33 the typed lookup is used; older versions only have the deprecated untyped one.
 */
private fun getParcelable(bundle: Bundle): Parcelable? =
    if (Build.VERSION.SDK_INT >= 33) {
        bundle.getParcelable(LAUNCH_ARGS, Parcelable::class.java)
    } else {
        @Suppress("DEPRECATION")
        bundle.getParcelable(LAUNCH_ARGS)
    }
