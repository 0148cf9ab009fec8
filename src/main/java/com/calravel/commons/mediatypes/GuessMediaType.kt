/*
 * Guesses a Guava MediaType from a URL's file name using the JDK's name-based lookup, and returns
 * null instead of throwing when no type fits.
 */
package com.calravel.commons.mediatypes

import android.util.Log
import com.google.common.net.MediaType
import java.net.URLConnection

private const val TAG = "GuessMediaType"

fun guessMediaType(url: String): MediaType? {
    val mediaTypeStr = URLConnection.guessContentTypeFromName(url)
    return parseMediaType(mediaTypeStr)
}

fun parseMediaType(mediaTypeStr: String?): MediaType? {
    var result: MediaType? = null
    // Null or empty strings return null without any parse attempt.
    if (!mediaTypeStr.isNullOrEmpty()) {
        try {
            result = MediaType.parse(mediaTypeStr)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Can't parse mime-type = [$mediaTypeStr]")
        }
    }
    return result
}
