/*
 * Looks up an enum constant by exact name, giving null if none matches.
 */
package com.calravel.common.kotlin

inline fun <reified T : Enum<T>> enumValueOrNull(string: String): T? = try {
    enumValueOf<T>(string)
} catch (ignored: IllegalArgumentException) {
    null
}
