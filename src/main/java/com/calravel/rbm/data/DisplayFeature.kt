/*
 * Lists the display features a layout may name and turns their text names into constants. An
 * unknown name yields null and a logged warning instead of an exception.
 */
package com.calravel.rbm.data

import android.util.Log

enum class DisplayFeature {
    FilterPanel,
    NewsRiverHeader,
    DisplayDescription,
    ShareControls,
    HideShareControls,
    HideNewsRiverDescription,
    HideFullContentMessage,
    AutoPlayMedia,
    DisableAutoPlayMedia;

    companion object {
        private const val TAG = "DisplayFeature"

        fun parseOrNull(string: String): DisplayFeature? {
            val displayFeature = try {
                // valueOf needs the exact constant name, so "filterPanel" or "FILTERPANEL" both
                // end up null.
                valueOf(string)
            } catch (e: IllegalArgumentException) {
                null
            }
            if (displayFeature == null) {
                Log.w(TAG, "Unknown value $string")
            }
            return displayFeature
        }
    }
}
