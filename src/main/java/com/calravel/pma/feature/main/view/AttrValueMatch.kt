/*
 * Wraps one match of a name=value attribute pattern built by attrRegex, giving the lowercased
 * name, the unquoted value and the raw value's position. Group numbers follow the capturing
 * parentheses, so nameRegExPart must not add capturing groups.
 */
package com.calravel.pma.feature.main.view

import com.calravel.pma.common.kotlin.text.get
import kotlin.ranges.IntRange
import kotlin.text.MatchResult
import kotlin.text.Regex

internal class AttrValueMatch(val matchResult: MatchResult) {
    val attrName = attrName(matchResult)
    val attrValue: String by lazy {
        attrValue(matchResult)
    }

    /**
     * The range covers the value as written, quotes included, within the matched input.
     */
    fun valueGroupRange(): IntRange {
        return matchResult.groups[GROUP_VALUE]!!.range
    }

    companion object {

        /**
         * An unquoted value must be followed by whitespace, a slash or >, which the lookahead
         * checks without consuming.
         */
        fun attrRegex(nameRegExPart: String): Regex {
            return """(?isx)                  # RegExp: ignore case, single line, extended syntax 
                ($nameRegExPart)                 # Attribute name group ($GROUP_NAME)
                \s*=\s*                            # ...=....
                (                                  # begin Attribute value group ($GROUP_VALUE), it can be either
                    (['"]).*?\$GROUP_QUOTE                        # Single-/Double-quoted value ($GROUP_QUOTE)
                    |                                  # or
                    [^\s"'=<>`]+(?=[\s/>])             # Unquoted value
                )                                  # end value group
            """.toRegex()
        }

        const val GROUP_NAME = 1
        const val GROUP_VALUE = 2
        const val GROUP_QUOTE = 3

        /**
         * Strips the matched quote character from both ends, so the quoted value "a.png" becomes
         * a.png.
         */
        fun attrValue(match: MatchResult) = match[GROUP_VALUE].trim(*match[GROUP_QUOTE].toCharArray())
        fun attrName(match: MatchResult) = match[GROUP_NAME].lowercase()
    }
}
