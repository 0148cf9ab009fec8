package com.calravel.pma.common.kotlin.text

/**
 * The text of group [index], or an empty string when the group took no part in the match.
 */
operator fun MatchResult.get(index: Int): String = groupValues[index]
