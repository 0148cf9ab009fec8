/*
 * Repeats an iterable without end by taking a fresh iterator each time the current one runs out.
 */
package com.calravel.common.collect

import kotlin.collections.AbstractIterator

fun <T> Iterable<T>.cycle(): Iterator<T> = object : AbstractIterator<T>() {
    var iterator = loop()

    fun loop(): Iterator<T> {
        iterator = this@cycle.iterator()
        return iterator
    }

    override fun computeNext() {
        if (iterator.hasNext()) {
            iterator
        } else {
            loop()
        }.apply {
            when {
                // If even a fresh iterator is empty, the cycle ends, so an empty iterable yields
                // nothing.
                hasNext() -> setNext(next())
                else -> done()
            }
        }
    }
}
