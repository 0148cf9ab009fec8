package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper

/**
 * Splits a mapping template into its literal texts and `${...}` expressions, in order.
 */
internal interface MappingTokenizer {
    fun parse(input: String): List<MappingToken>
}
