/*
 * Generates fixed-content necklaces recursively over immutable lists, with a timing driver. cycles
 * fixes the first symbol of the multiset at position 1. It then hands cyclesHelper the remaining
 * (index, (symbol, count)) entries in descending index order. cyclesHelper prepends each chosen
 * entry to pre and uses remove to decrement its count, recursing until no entries remain.
 */
package com.calravel.common.math.necklace.funver1

import kotlin.time.TimeSource

private var ttt = ""

val <A> List<Pair<A,Int>>.counts get() = map { p -> p.second }

val<T> List<T>.tail get() = subList(1, size)
val<T> List<T>.head get() = elementAt(0)

fun<A,B,C> Pair<A,B>.mapSecond(f: (B) -> C) = Pair(first, f(second))

fun<A,B> cell(a: A, b: B) = listOf(Pair(a,b))

fun <T> List<T>.zipWithIndex() = mapIndexed { i, e -> Pair(i, e) }

fun <A> cycles(m: List<Pair<A, Int>>): List<List<A>> {
    // An empty multiset yields no necklaces.
    return if (m.isEmpty()) {
        listOf()
    } else {
        val len = m.counts.sum()
        val head = m.head
        val a = head.first
        val n = head.second
        val clist = (cell(a, n - 1) + m.tail).zipWithIndex()
        // A first symbol with count one has no copies left to place, so its zero-count entry is
        // dropped.
        if (n == 1) {
            cyclesHelper(len, 2, 1, cell(0,a), clist.tail.reversed())
        } else {
            cyclesHelper(len, 2, 1, cell(0, a), clist.reversed())
        }
    }
}

fun <A> cyclesHelper(n: Int, t: Int, p: Int, pre: List<Pair<Int, A>>, xs: List<Pair<Int, Pair<A, Int>>>):List<List<A>> {
    fun takeS(): List<Pair<Int, Pair<A, Int>>> {
        // pre is newest-first, so pre[p - 1] holds the index p positions back.
        val k = pre[p - 1].first
        val list = mutableListOf<Pair<Int, Pair<A, Int>>>()
        run {
            xs.forEach {
                // xs is in descending order, so the first index below k ends the scan.
                if (it.first < k) return@run
                list.add(it)
            }
        }
        return list
    }
    return if (xs.isEmpty()) {
        // Emitted lists keep pre's newest-first order.
        if (n % p == 0) listOf(pre.map { it.second }) else emptyList()
    } else {
        val k = pre[p - 1].first
        takeS().flatMap{head ->
            val rest = remove(head.first, xs)
            cyclesHelper(n, t + 1, if (head.first == k) p else t, cell(head.first, head.second.first) + pre, rest)
        }
    }
}

/**
 * Decrements the count at index k and drops the entry once it would reach zero; other entries are
 * kept as they are.
 */
fun <A> remove(k: Int, xs: List<Pair<Int, Pair<A, Int>>>): List<Pair<Int, Pair<A, Int>>> {
    val list = mutableListOf<Pair<Int, Pair<A, Int>>>()
    xs.forEach({
        val i = it.first
        val c = it.second
        val a = c.first
        val n = c.second
        if (k == i) {
            if (n > 1) {
                val n2 = n - 1
                list.add(Pair(i, Pair(a, n2)))
            }
        } else {
            list.add(Pair(i, c))
        }
    })
    return list
}

fun <T: Comparable<T>> List<T>.toMultiset(): List<Pair<T, Int>> {
    return sorted().groupBy { it }.mapValues{ it.value.size}.toList()
}

fun main() {
    val input = "abcdefghijkl"
    // toMultiset sorts first, so the indices follow the symbols' natural order.
    val list = input.toList().toMultiset()
    val mark1 = TimeSource.Monotonic.markNow()
    val result1 = cycles(list)
    val elapsed1 = mark1.elapsedNow()
    println("\nTotal :${result1.size}")
    println("Time: ${elapsed1}" )
    val mark2 = TimeSource.Monotonic.markNow()
    val result2 = cycles(list)
    val elapsed2 = mark2.elapsedNow()
    println("\nTotal :${result2.size}")
    println("Time: ${elapsed2}")
    val mark3 = TimeSource.Monotonic.markNow()
    val result3 = cycles(list)
    val elapsed3 = mark3.elapsedNow()
    println("\nTotal :${result3.size}")
    println("Time: ${elapsed3}")
}
