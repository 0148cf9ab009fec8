/*
 * Wraps a slash-separated path and reads its segments by index.
 */
package com.calravel.pma.core.navigation

class NavigationUri(val location: String) {

    companion object {
        fun from(string: String?): NavigationUri? {
            return string?.let { NavigationUri(it) }
        }
    }

    /**
     * For " /Live/12" this gives "Live/12"; only one leading slash is removed.
     */
    fun refinedLocation(): String = location.trim().removePrefix("/")

    fun segments(): List<String> = refinedLocation().split('/')

    /**
     * Segments are lowercased by default; an out-of-range index gives null.
     */
    fun segment(index: Int, lowercase: Boolean = true): String? {
        val segment = segments().getOrNull(index)
        return if (lowercase) segment?.lowercase() else segment
    }

    /**
     * Gives 12 for segment 1 of "Live/12", and null for text that is not a number.
     */
    fun segmentAsInt(index: Int): Int? {
        return segment(index = index)?.toIntOrNull()
    }
}
