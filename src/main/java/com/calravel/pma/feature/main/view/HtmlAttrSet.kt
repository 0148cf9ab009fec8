/*
 * Edits the attributes of one HTML tag string without a full parse. create uses a regex to find
 * attribute matches and keeps them in the order they appear. set records a change to a found
 * attribute, or adds a new attribute when the name was not found. compile rebuilds the string by
 * copying the unchanged parts, rewriting the changed values in single quotes and inserting the new
 * attributes.
 */
package com.calravel.pma.feature.main.view

import java.util.LinkedHashMap

internal class HtmlAttrSet(
    val input: String,
    val map: Map<String, AttrValueMatch>
) {

    private val updates = LinkedHashMap<String, String>()
    private val news = mutableMapOf<String, String>()

    operator fun get(name: String): String? {
        val attrName = name.lowercase()
        // Lookups go in order: pending update, then the original value, then an added attribute.
        return updates[attrName] ?: map[attrName]?.attrValue ?: news[attrName]
    }

    operator fun set(name: String, value: Any) {
        val attrName = name.lowercase()
        if(attrName in map) {
            updates[attrName] = value.toString()
        } else {
            news[attrName] = value.toString()
        }
    }

    fun compile(): String {
        val buf = StringBuilder()
        var copiedIndex = 0
        // The map follows input order, so each replaced range lies after the cursor. With a value
        // range of 8..8 in "<a href=x>" and href set to "y", this yields "<a href='y'" with the
        // cursor at 9, and the final copy then adds ">".
        map.forEach { (attrName, match) ->
            val updatedValue = updates[attrName]
            val oldValue = match.attrValue
            // An update equal to the original value is skipped, which keeps the original text and
            // quoting.
            if (updatedValue != null && updatedValue != oldValue) {
                val range = match.valueGroupRange()
                buf.append(input, copiedIndex, range.first)
                buf.append('\'')
                buf.append(updatedValue)
                buf.append('\'')
                copiedIndex = range.last + 1
            }
        }
        // New attributes are written at the current cursor, right after the last replaced value
        // (or the tag name if nothing was replaced) and before the rest of the input. They are
        // single-quoted and the values are not escaped.
        if (copiedIndex == 0 && news.isNotEmpty()) {
            // For "<img src='a'>", nameEnd stops at 4 after "img". Without any '<', indexOf gives
            // -1 and the scan starts at 0.
            var nameEnd = input.indexOf('<') + 1
            while (nameEnd < input.length && !input[nameEnd].isWhitespace() && input[nameEnd] != '>' && input[nameEnd] != '/') nameEnd++
            buf.append(input, 0, nameEnd)
            copiedIndex = nameEnd
        }
        news.forEach { (attrName, attrValue) ->
            with(buf) {
                append(' ')
                append(attrName)
                append("='")
                append(attrValue)
                append('\'')
            }
        }
        val inputLen = input.length
        if(copiedIndex < inputLen) {
            buf.append(input, copiedIndex, inputLen)
        }
        return buf.toString()
    }

    companion object {

        /**
         * The names are joined as regex alternatives, so they act as patterns rather than
         * literals. The default \w* matches any name.
         */
        fun create(input: String, vararg attrs: String = arrayOf("\\w*")): HtmlAttrSet {
            return HtmlAttrSet(input, collectAttributes(input, attrs.joinToString("|")))
        }

        /**
         * distinctBy keeps the first occurrence of a repeated attribute, and associateBy keeps the
         * order of the matches.
         */
        private fun collectAttributes(input: String, attr: String): Map<String, AttrValueMatch> {
            return AttrValueMatch.attrRegex(attr).findAll(input)
                .map(::AttrValueMatch)
                .distinctBy(AttrValueMatch::attrName)
                .associateBy(AttrValueMatch::attrName)

        }
    }

}
