/*
 * The pieces a mapping template is split into: verbatim literal text, or an expression taken from
 * inside `${` and `}`.
 */
package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper

internal sealed class MappingToken {
    data class TemplateExpression(
        // template expression, excluding `\$' and boundary brackets, ({})
        val value: String,
    ) : MappingToken()

    data class StringLiteral(
        val value: String,
    ) : MappingToken()
}
