/*
 * Lists the fixed-content necklaces of a symbol-to-count map. Nonzero-count symbols get indices
 * 1..kinds in key order. rem[1..total] holds the sequence being built, with rem[1] fixed to index
 * 1, and the nested gen recursion fills it one position at a time. A linked list over cells lets
 * gen visit only indices with copies left, largest first; each remove is undone by add after the
 * recursive call, so counts, links and head are restored.
 */
package com.calravel.common.math.necklace

private class Cell(var next: Int, var prev: Int)

fun <A> fixedContentNecklacesProceduralV1(input: Map<A, Int>):List<List<A>> {
    val n = 1000
    val counts = IntArray(n)
    val period = IntArray(n)
    val symbols = Array<Any?>(n) { null }
    val rem = IntArray(n)
    // Doubly linked list over the symbol indices that still have copies left
    val cells = Array(n) { Cell(0, 0) }
    var total = 0
    var kinds = 0
    var head = 0
    var printed = 0
    val list = ArrayList<List<A>>()

    /**
     * Unlinks index i; if it was head, head moves to the next smaller index still present.
     */
    fun remove(i: Int) {
        if (i == head) head = cells[i].next
        val prev = cells[i].prev
        val next = cells[i].next
        cells[prev].next = next
        cells[next].prev = prev
    }

    fun add(element: Int) {
        val prev = cells[element].prev
        cells[cells[element].next].prev = element
        cells[prev].next = element
        // Index kinds+1 is the sentinel above the largest index, so a relinked element whose prev
        // is that sentinel becomes head again.
        if (cells[element].prev == kinds + 1) {
            head = element
        }
    }

    fun emit() {
        val element = total
        val necklace = ArrayList<A>(element)
        var i = 0
        while (i < element) {
            i++
            necklace.add(symbols[rem[i]] as A)
        }
        list.add(necklace)
        printed++
    }

    fun gen(t: Int, p: Int, s: Int) {
        // Every open position must take the largest symbol. The sequence is emitted if that tail
        // exceeds period[t - p], or if it equals period[t - p] and p divides total.
        if (counts[kinds] == total - t + 1) {
            if (counts[kinds] == period[t - p] && total % p == 0) {
                emit()
            } else if (counts[kinds] > period[t - p]) {
                emit()
            }
        } else if (counts[1] != total - t + 1) {
            var element = head
            var nextS = s
            while (true) {
                // Only symbols not below the one p positions back keep the prefix valid; the walk
                // runs downward, so the first failure ends it. Example {a:2,b:1}: b placed at
                // position 2 leaves only a for position 3, so nothing is emitted; then a then b
                // emits aab.
                if (element >= rem[t - p]) {
                    period[s] = t - s
                    rem[t] = element
                    counts[element]--
                    if (counts[element] == 0) {
                        remove(element)
                    }
                    if (element != kinds) {
                        nextS = t + 1
                    }
                    // An equal symbol keeps period p; a larger one makes the whole prefix, length
                    // t, the new period.
                    if (element == rem[t - p]) {
                        gen(t + 1, p, nextS)
                    } else {
                        gen(t + 1, t, nextS)
                    }
                    if (counts[element] == 0) {
                        add(element)
                    }
                    counts[element]++
                    element = cells[element].next
                } else {
                    break
                }
            }
            // Resets the slot to kinds, the value that emit reads for positions the recursion did
            // not fill.
            rem[t] = kinds
        }
    }

    total = input.values.sum()
    kinds = input.entries.size
    val element = kinds
    var slot: Int
    if (1 <= element) {
        var index = 1
        slot = 1
        while (true) {
            val key = input.keys.toList()[index - 1]
            val count = input[key]!!
            if (count != 0) {
                counts[slot] = count
                symbols[slot] = key
                slot++
            }
            if (index == element) {
                break
            }
            index++
        }
    } else {
        slot = 1
    }
    kinds = slot - 1

    rem[0] = 0
    rem[1] = 0
    run {
        // Builds the list descending from kinds to 0, with kinds+1 and 0 as sentinels.
        for (j in kinds + 1 downTo 0) {
            cells[j].next = j - 1
            cells[j].prev = j + 1
        }
    }
    head = kinds
    if (1 <= total) {
        var k = 1
        while (true) {
            rem[k] = kinds
            period[k] = 0
            if (k == total) {
                break
            }
            k++
        }
    }
    rem[1] = 1
    counts[1]--
    if (counts[1] == 0) {
        remove(1)
    }
    gen(2, 1, 2)
    return list
}
