package com.calravel.pma.core.navigation

import android.net.Uri
import android.util.Log

import com.calravel.commons.extension.kotlin.isNeitherNullNorEmpty
import com.calravel.model.Model
import com.calravel.rbm.data.Station

object NavUtils {
    private const val TAG = "NavUtils"

    @JvmStatic
    fun fixHttpUrl(str: String?): Uri? {
        return when {
            str == null || str.isEmpty() -> null
            else -> str.trim().let { if (hasScheme(it)) it else prependScheme(it) }
                .let { it.parseUriOrNull() }
        }
    }

    private fun String.parseUriOrNull(): Uri? {
        return try {
            Uri.parse(this)
        } catch (e: Throwable) {
            Log.w(TAG, "Error while repair URL ($this): ${e.message}")
            null
        }
    }

    private val URL_SCHEME_DELIMITER = "://"
    private val SCHEME_HTTP = "http"
    private val SCHEME_HTTPS = "https"

    private fun hasScheme(str: String) =
        str.startsWith("$SCHEME_HTTP$URL_SCHEME_DELIMITER", true)
                || str.startsWith("$SCHEME_HTTPS$URL_SCHEME_DELIMITER", true)

    private fun prependScheme(str: String): String {
        return SCHEME_HTTP + URL_SCHEME_DELIMITER + str.trimStart(':', '/')
    }

    // Returns the first non-empty property of the live selected station, falling back to the primary station.
    @JvmStatic
    fun getCurrentOrMainStationProp(model: Model, getter: Station.() -> String?): String? {
        val sequence = sequenceOf(model.liveSelectedStation, model.primaryStation)
        return findFirstValidProp(sequence, getter) { it.isNeitherNullNorEmpty() }
    }

    /**
     * The sequence is lazy: nulls are skipped, the accessor runs in order, and evaluation stops at
     * the first value that passes valid. So the primary station is not read when the live station
     * already qualifies.
     */
    private fun <T, U> findFirstValidProp(data: Sequence<T?>, accessor: T.() -> U, valid: (U) -> Boolean): U? {
        return data.filterNotNull().map { it.accessor() }.filter { valid(it) }.firstOrNull()
    }
}
