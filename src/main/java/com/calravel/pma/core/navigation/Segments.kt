/*
 * Derives a receiver email from a segment's author list.
 */
package com.calravel.pma.core.navigation

import android.util.Log
import com.calravel.rbm.data.Segment
import com.calravel.utils.StringUtils

private const val TAG = "getReceiverEmailFromAut"


fun Segment.getReceiverEmailFromAuthor(): String? {
    return when (authors.size) {
        // With a single author, firstOrNull returns it only if it is a valid email, and null
        // otherwise.
        1 -> authors.firstOrNull { author -> StringUtils.isEmailValid(author) }
        0 -> {
            null
        }

        else -> {
            Log.w(TAG, "more than one author")
            null
        }
    }

}
