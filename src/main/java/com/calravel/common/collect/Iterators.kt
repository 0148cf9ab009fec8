/*
 * Interleaves two iterators, and drains an iterator into a list.
 */
package com.calravel.common.collect

import kotlin.collections.AbstractIterator

fun <T : R, U : R, R> intermix(xs: Iterator<T>, ys: Iterator<U>, initial: Int, step: Int): Iterator<R> = object : AbstractIterator<R>() {
    var skip = initial
    var loop = 0

    private fun x() = when {
        xs.hasNext() -> {
            setNext(xs.next())
        }
        else -> null
    }

    private fun y() = when {
        ys.hasNext() -> {
            setNext(ys.next())
        }
        else -> null
    }

    // Emits initial items of xs, then one of ys and step of xs in turn. Once ys is empty only xs
    // follows, and the whole ends when xs does, dropping any ys left. E.g. initial 1, step 2, xs
    // a..e, ys 1,2 gives a,1,b,c,2,d,e.
    override fun computeNext() {
        if (xs.hasNext()) {
            if (skip > 0) {
                x()
                skip--
            } else if (loop < 0) {
                x()
            } else if (loop == 0) {
                (y() == null).also { done ->
                    loop = step
                    if (done) {
                        x()
                        loop = -1
                    }
                }
            } else {
                x()
                loop--
            }
        } else {
            done()
        }
    }
}

fun <T> Iterator<T>.collectToList(): List<T> = buildList {
    while (hasNext()) {
        add(next())
    }
}
