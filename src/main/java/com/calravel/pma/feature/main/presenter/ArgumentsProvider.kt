package com.calravel.pma.feature.main.presenter

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import com.calravel.pma.LAUNCH_ARGS

/**
 * Reads a screen's launch arguments from the view model's saved state, which starts out with the
 * fragment's argument bundle (or the activity's intent extras).
 */
class ArgumentsProvider<T : Parcelable>(private val savedStateHandle: SavedStateHandle) : WithProvidedArguments<T> {

    /**
     * Read from saved state on every access. A missing key throws IllegalStateException.
     */
    override val arguments: T
        get() = savedStateHandle.get<T>(KEY) ?: error("The screen was started without launch arguments")

    companion object {
        /**
         * The extra under which launch arguments travel in intents and fragment bundles.
         */
        const val KEY = LAUNCH_ARGS
    }
}
