/*
 * Holds named field templates together with the ordered list of dotted source paths they refer to.
 * findRootPath cuts the string that Strings.prefix returns for the paths back to its last dot, and
 * removeRootPath rebuilds the map with every path made relative to a given root while keeping the
 * fields as they are.
 */
package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper

import com.calravel.commons.lang.Strings

class MetadataMap(
        val fields: Map<String, String>,
        val paths: Array<String>
) {
    fun findRootPath(): String? {
        val prefix = Strings.prefix(paths)
        return if (prefix == null) null else {
            val idx = prefix.lastIndexOf('.')
            // For a prefix "a.b.c", idx is 3 and the root is "a.b"; a prefix with no dot gives
            // null.
            if(idx < 0) null else prefix.take(idx)
        }
    }

    fun removeRootPath(rootPath: String): MetadataMap {
        val rootPathLen = rootPath.length
        fun removeRootName(path: String): String {
            return when {
                !path.startsWith(rootPath) ->
                    throw NoSuchElementException("Can't remove rootPath '$rootPath' from '$path'")
                // This requires a dot right after the root, so root "song" rejects "songs.title"
                // and a path equal to the root.
                path.substring(rootPathLen).run { isEmpty() || this[0] != '.' } ->
                    throw IllegalArgumentException("rootPath '$rootPath' is not path for '$path'")
                else ->
                    path.substring(rootPathLen + 1)
            }
        }
        return MetadataMap(fields, paths.map(::removeRootName).toTypedArray())
    }
}
