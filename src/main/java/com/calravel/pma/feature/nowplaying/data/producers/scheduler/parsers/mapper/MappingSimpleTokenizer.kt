/*
 * Splits a mapping template into an ordered list of literal-text and `${...}` expression tokens.
 * It does this with one regex scanned repeatedly by `find`. Empty pieces are dropped.
 */
package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper

import com.google.common.base.CharMatcher
import com.calravel.commons.extension.kotlin.isNeitherNullNorEmpty
import java.util.regex.Pattern

internal class MappingSimpleTokenizer : MappingTokenizer {
    /**
     * Either text up to and including a `${...}` block, or all remaining text. For "Now: ${
     * songInfo.title } - live", the tokens are literal "Now: ", expression "songInfo.title", then
     * literal " - live". An unclosed "a ${b" becomes one literal.
     */
    private val pattern: Pattern = Pattern.compile("(?:(.*?)\\$\\{(.*?)\\})|(.+)")

    override fun parse(input: String): List<MappingToken> {
        val result = mutableListOf<MappingToken>()
        val matcher = pattern.matcher(input)
        val trimmer = CharMatcher.whitespace()

        while (matcher.find()) {
            val beforeExpression = matcher.group(1) // text before `${`
            val textWithinExpression = matcher.group(2) ?: "" // text between `${` and `}`
            val expressionProcessed: String = trimmer.trimFrom(textWithinExpression) // trimmed
            val afterExpression = matcher.group(3) // remaining text after `${ ... }`

            if (beforeExpression.isNeitherNullNorEmpty()) {
                result.add(MappingToken.StringLiteral(beforeExpression))
            }
            // An empty or whitespace-only `${ }` produces no token, so it silently vanishes from
            // the output.
            if (expressionProcessed.isNotEmpty()) {
                result.add(MappingToken.TemplateExpression(expressionProcessed))
            }
            if (afterExpression.isNeitherNullNorEmpty()) {
                result.add(MappingToken.StringLiteral(afterExpression))
            }
        }

        return result
    }

    internal companion object {
        private const val TAG = "SimpleTokenizer"
    }
}
