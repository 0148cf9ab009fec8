/*
 * Returns null for a missing or JSON-null key, and otherwise the key's getString value.
 */
package com.calravel.common.ktx.org.json

import org.json.JSONObject

fun JSONObject.optStringOrNull(key: String): String? {
    return if (isNull(key)) {
        null
    } else {
        getString(key)
    }
}
