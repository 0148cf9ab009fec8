package com.calravel.common.ktx.android.net

import android.net.Uri

/**
 * If the same parameter has multiple values, all of parameter values will be replaced by the provided new values.
 */
fun Uri.replaceQueryParams(name: String, newValues: List<String>): Uri {
    // The original Uri's parameter names are used to rebuild the query after clearing it, so
    // parameter order is kept. If `name` is not already present, `newValues` are never appended.
    return with(buildUpon()) {
        clearQuery()

        for (eachParamName in queryParameterNames) {
            val values = if (eachParamName == name) {
                newValues
            } else {
                getQueryParameters(eachParamName)
            }

            for (eachValue in values) {
                appendQueryParameter(eachParamName, eachValue)
            }
        }
        build()
    }
}

/**
 * Every existing value of `name` collapses into this single value.
 */
fun Uri.replaceQueryParam(name: String, newValue: String): Uri {
    return replaceQueryParams(name, listOf(newValue))
}
