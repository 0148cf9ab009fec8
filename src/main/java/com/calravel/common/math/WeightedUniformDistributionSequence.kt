/*
 * Turns a weight map into a weighted iterator, handling zero or one usable key separately.
 */
package com.calravel.common.math

import kotlin.sequences.emptySequence
import kotlin.sequences.generateSequence

fun <T> Map<T, Double>.weightedUniformDistribution(randomize: Boolean = true): Iterator<T> {
    // Zero, negative and NaN weights fail this test and are dropped.
    val validElements = filter { (_, weight) -> weight > 0.0 }

    return when (validElements.size) {
        0 -> emptyIterator()
        // A lone key is returned on every call.
        1 -> infiniteIterator(validElements.keys.first())
        else -> WeightedUniformDistributionIterator(validElements, randomize)
    }
}

private fun <T> infiniteIterator(element: T): Iterator<T> =
    generateSequence { element }.iterator()

private fun <T> emptyIterator(): Iterator<T> = emptySequence<T>().iterator()
