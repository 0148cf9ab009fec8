/*
 * Lists the necklaces (arrangements distinct up to rotation) of a multiset given as (element,
 * count) pairs. cycles seeds a prefix with the first element, and cyclesHelper extends it one
 * index at a time, copying the remaining-count array before each decrement so sibling branches
 * share no changes.
 */
package com.calravel.common.math.necklace.funver2

import kotlin.time.TimeSource

private var ttt = ""
val <A> List<Pair<A,Int>>.counts: List<Int> get() = map{it.second}

val <T> List<T>.tail: List<T> get() = subList(1, size)
//subList(...) returns a view of this list, not a copy
val <T> List<T>.head: T get() = this[0]
fun <A,B,C> Pair<A,B>.mapSecond(f:(B)->C) = first to f(second)
fun <A,B> cell(a:A,b:B ) = listOf(a to b)
fun <T> List<T>.zipWithIndex(): List<Pair<Int, T>> = mapIndexed{ i, x -> i to x }
// All distinct cycles (necklaces) built from the multiset m of (element, count) pairs.
fun <A> cycles(m: List<Pair<A, Int>>): List<List<A>> =
        if (m.isEmpty()) {
            listOf()
        } else {
            // n is the total count; size counts elements with copies left, and the recursion ends
            // when size reaches zero.
            val n = m.counts.sum()
            val x = m.head.first
            val cs = IntArray(m.size){ it ->m[it].second }
            cs[0]--
            cyclesHelper(n, 2, 1, cell(0, x), (m.map{it.first}), cs, if(cs[0] == 0) m.size - 1 else m.size)
        }
fun  <A> cyclesHelper(n:Int, t:Int, p:Int, pre:List<Pair<Int,A>>, xs: List<A>,cs:IntArray,size:Int):List<List<A>>{
    // pre is newest-first, so results list elements in reverse position order; a full prefix is
    // kept only when its period p divides n, e.g. a,a,b has p=3 but a,b,a has p=2 and is dropped
    // for n=3.
    if(size==0) return if ( n%p == 0)listOf(pre.map{it.second}) else listOf()
    else{
        // pre[p-1] is the element p positions back; only indices at or above j may follow it.
        val j = pre[p-1].first
        return xs.indices.reversed().takeWhile{j<=it}.filter{cs[it]!=0}
                .flatMap{i->
                    val x=xs[i]
                    val ncs: IntArray
                    val nsize: Int
                    if(cs[i] == 0){
                        ncs = cs
                        nsize=size
                    } else {
                        ncs = cs.copyOf()
                        ncs[i]-- // one fewer copy of element i left
                        nsize = if(ncs[i] == 0) size-1 else size
                    }
                    // Choosing j keeps the period, while a larger index makes the whole prefix,
                    // length t, the new period.
                    cyclesHelper(n,t+1,if(i==j) p else t,cell(i,x) + pre, xs, ncs, nsize)
                }

    }
}

/**
 * Returns a copy with slot k decremented, also decrementing the last slot when k reaches zero; a
 * zero slot returns the input array itself.
 */
fun remove(k: Int, counts:  IntArray): IntArray = when{
    counts[k] == 0 ->   counts
    else -> counts.copyOf().let{it[k]--; if(it[k] == 0) it[it.size-1]--;it}
}

/**
 * Sorting first keeps the pairs in ascending element order.
 */
fun <T:Comparable<T>> List<T>.toMultiset():  List<Pair<T, Int>> =
     sorted().groupBy{it}.mapValues{(_,v)->v.size}.toList()


fun main() {
    val myList1 ="abcdefghijkl".toList()
    val multiListA =  myList1.toMultiset()

    val begin1 = TimeSource.Monotonic.markNow()
    val  cycleList1 = cycles(multiListA)
    val end1 = begin1.elapsedNow()
    val value1 = "\nTotal :" + cycleList1.size
    println(value1)
    println("Time: $end1")

    val begin2 = TimeSource.Monotonic.markNow()
    val  cycleList2 = cycles(multiListA)
    val end2 = begin2.elapsedNow()
    val value2 = "\nTotal :" + cycleList2.size
    println(value2)
    println("Time: $end2")

    val begin3 = TimeSource.Monotonic.markNow()
    val  cycleList3 = cycles(multiListA)
    val end3 = begin3.elapsedNow()
    val value3 = "\nTotal :" + cycleList3.size
    println(value3)
    println("Time: $end3")
}
