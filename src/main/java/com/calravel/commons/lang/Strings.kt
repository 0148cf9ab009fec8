/*
 * String utilities built around the common leading prefix of an array of strings, plus truncation
 * and two helpers that Kotlin callers cannot call because of their ERROR-level deprecation.
 */
package com.calravel.commons.lang

import kotlin.DeprecationLevel
import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

object Strings {
    /**
     * Returns true for an empty array. Otherwise each string is compared with the first one at
     * index, which must lie inside every string or an index exception is thrown.
     */
    @JvmStatic
    fun areCharsAtPosEqual(strs: Array<String>, index: Int): Boolean {
        return strs.isEmpty() || areCharsAtPosEqualTo(strs, index, strs[0][index])
    }

    private fun areCharsAtPosEqualTo(
        strs: Array<String>,
        index: Int,
        value: Char
    ): Boolean {
        for (str in strs) {
            if (str[index] != value) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun prefix(input: Array<String>): String? {
        // Scanning only the shortest string keeps every index valid for areCharsAtPosEqual. For
        // flower, flow, flight it picks flow, matches f and l, then stops at o versus i, giving
        // fl. An empty array gives null.
        return input.minByOrNull { it.length }?.let { minStr ->
            buildString {
                for (i in minStr.indices) {
                    if (areCharsAtPosEqual(input, i)) {
                        append(minStr[i])
                    } else {
                        break
                    }
                }
            }
        }
    }

    @JvmStatic
    fun prefixFromFirst(input: Array<String>): String? {
        return input.firstOrNull()?.let { minStr ->
            buildString {
                for (i in minStr.indices) {
                    // The length check ends the scan at the end of any shorter string, so flower,
                    // flow yields flow.
                    if (input.all { i < it.length && it[i] == minStr[i] }) {
                        append(minStr[i])
                    } else {
                        break
                    }
                }
            }
        }
    }

    @Deprecated("Use kotlin \"String?.equals\"", ReplaceWith("s1.equals(s2, ignoreCase = true)"), DeprecationLevel.ERROR)
    @JvmStatic
    fun equalsIgnoreCase(s1: String?, s2: String?): Boolean {
        return s1.equals(s2, ignoreCase = true)
    }

    @JvmStatic
    fun String.truncate(length: Int): String {
        // A negative length makes substring throw, and strings of at most length characters come
        // back unchanged.
        return if (this.length > length) this.substring(0, length) else this
    }

    @Deprecated("Use ?: \"\"", ReplaceWith("string ?: \"\""), DeprecationLevel.ERROR)
    @JvmStatic
    fun nullToEmpty(string: String?): String {
        return string ?: ""
    }
}
