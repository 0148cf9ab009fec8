package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper

import android.util.Log
import com.calravel.common.ktx.org.json.optStringOrNull
import org.json.JSONException
import org.json.JSONObject

/**
 * Looks up values in a [JSONObject] by a path of nested keys.
 */
internal class SnapshotJsonMapper(metadataMap: MetadataMap) : SnapshotBaseMapper<JSONObject>(metadataMap) {
    companion object {
        private const val TAG = "SnapshotJsonMapper"
    }

    override fun findValue(data: JSONObject, path: List<String>): String? {
        var curObj = data;

        // Every segment but the last must be a nested object; the last names a string value. An
        // empty path makes path.size - 1 equal -1, which throws at the terminal lookup.
        for (i in 0..<path.size - 1) {
            val segment = path[i]
            try {
                // try to advance the current segment as a json object; this is used
                // to navigate to the final scope segment, which exposes an accessible
                // string variable
                curObj = curObj.getJSONObject(segment)
            } catch (e: JSONException) {
                Log.w(
                    TAG,
                    "Json parsing error for path $path, segment $segment. " +
                            "Cause: ${e.message}"
                )
                // A missing or non-object intermediate segment means no value rather than a
                // failure of the whole mapping.
                return null
            }
        }

        val terminalVarName = path[path.size - 1]

        return curObj.optStringOrNull(terminalVarName)
            .fix()
    }

    /**
     * Surrounding whitespace is dropped, and a lone "-" is treated as no value.
     */
    private fun String?.fix(): String? {
        return this
            ?.trim()
            ?.takeIf { str -> str != "-" }
    }
}
