/*
 * Turns a JSON object of name-to-template strings into a MetadataMap. Each template is tokenized,
 * with its literal text kept and each expression replaced by a positional format specifier. The
 * expression text is stored once in a shared paths list, and its position becomes the specifier's
 * index, so the field templates and paths stay aligned for later formatting.
 */
package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper

import org.json.JSONObject

object MetadataMapParser {
    @JvmStatic
    fun parse(json: String): MetadataMap {
        val tokenizer     = MappingSimpleTokenizer()
        val json          = JSONObject(json)

        val locationsSize = json.length()
        val locations     = ArrayList<String>(locationsSize)
        val fields        = HashMap<String, String>(locationsSize)

        fun evaluateTemplate(input: String): String {
            fun <T> getIndexOrAdd(xs: MutableList<T>, x: T): Int {
                val idx = xs.indexOf(x)
                return if (idx == -1) {
                    xs += x
                    xs.lastIndex
                } else {
                    idx
                }
            }

            val result = StringBuilder(input.length)
            for (token in tokenizer.parse(input)) {
                when (token) {
                    is MappingToken.StringLiteral      -> result.append(token.value)
                    is MappingToken.TemplateExpression -> {
                        // The "+1" is needed because String.format positional indices start at 1.
                        // If the first expressions seen are "x" then "y", they become "%1$s" and
                        // "%2$s", and a later "x" in any field reuses "%1$s".
                        val idx = getIndexOrAdd(locations, token.value) + 1
                        result.append("%").append(idx).append("\$s")
                    }
                }
            }
            return result.toString()
        }

        for (name in json.keys()) {
            // Names whose value is missing or JSON null get no field at all.
            if( ! json.isNull(name) ) {
                fields[name] = evaluateTemplate(json.getString(name))
            }
        }
        return MetadataMap(fields = fields, paths = locations.toTypedArray())
    }
}
