/*
 * Maps URIs to values. Builder collects path templates under a base URI. build then registers each
 * template with a UriMatcher, using the template's position in a list as its code. match uses the
 * matched code to look the value up in that list. baseUri must be set before build.
 */
package com.calravel.commons.android.content

import android.content.UriMatcher
import android.net.Uri

class UriMapper<T>(
    private val uriMatcher: UriMatcher,
    private val data: List<T>
) {

    fun match(uri: Uri): T? {
        val index = uriMatcher.match(uri)
        // The code given to addURI is the list index, so a match with code 2 returns data[2].
        return if (index != UriMatcher.NO_MATCH) data[index] else null
    }

    class Builder<T> {

        private var baseUri: Uri? = null
        private val mapping = HashMap<String, T>()

        fun baseUri(uri: Uri): Builder<T> {
            require(uri.path != null) { "uri.path == null" }
            require(uri.authority != null) { "uri.authority == null" }
            baseUri = uri
            return this
        }

        fun addPath(uriPathTemplate: String, data: T): Builder<T> {
            // Adding a template again replaces its earlier value.
            mapping[uriPathTemplate] = data
            return this
        }

        fun build(): UriMapper<T> {
            val uri = baseUri
            check(uri != null, { "baseUri == null" })
            val basePath = uri.path
            val authority = uri.authority
            val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
            val data: MutableList<T> = ArrayList(mapping.size)
            // Codes and list entries come from the same HashMap iteration, so they stay aligned.
            for ((index, entry) in mapping.entries.withIndex()) {
                uriMatcher.addURI(authority, path(basePath, entry.key), index)
                data.add(entry.value)
            }
            return UriMapper(uriMatcher, data)
        }

        fun path(part1: String?, part2: String): String {
            // Plain concatenation: "/items" and "/#" give "/items/#", and no slash is inserted.
            return if (part1 != null) part1 + part2 else part2
        }
    }
}
