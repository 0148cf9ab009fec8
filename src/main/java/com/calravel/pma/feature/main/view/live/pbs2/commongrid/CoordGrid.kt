package com.calravel.pma.feature.main.view.live.pbs2.commongrid

import android.graphics.Rect

/** What a [CoordGrid] can hold. */
interface CoordItem

/**
 * Items placed at absolute rectangles, in adapter order: the item at index i is adapter position i.
 */
class CoordGrid<T : CoordItem> {
    private val items = mutableListOf<Pair<Rect, T>>()

    val size: Int get() = items.size

    /**
     * -1 while the grid is empty.
     */
    val lastIndex: Int get() = items.lastIndex

    /** Right edge of the rightmost item, or Int.MIN_VALUE while the grid is empty. */
    val right: Int get() = items.maxOfOrNull { it.first.right } ?: Int.MIN_VALUE

    operator fun get(index: Int): T = payload(index)

    fun payload(index: Int): T = items[index].second

    fun rect(index: Int): Rect = items[index].first

    fun add(left: Int, top: Int, right: Int, bottom: Int, payload: T) {
        // Rect takes its edges in the order left, top, right, bottom.
        items += Rect(left, top, right, bottom) to payload
    }

    operator fun plusAssign(item: Pair<Rect, T>) {
        items += item
    }

    operator fun plusAssign(other: CoordGrid<T>) {
        // Appends the other grid's items after these ones. The same Rect objects are shared, not
        // copied.
        items += other.items
    }

    fun removeLast() {
        // Throws IndexOutOfBoundsException on an empty grid.
        items.removeAt(items.lastIndex)
    }

    fun clear() {
        items.clear()
    }

    /** Positions and rectangles of the items that overlap [viewport] (touching edges don't count). */
    fun getIndexedRectsIn(viewport: Rect): List<Pair<Int, Rect>> =
        items.indices.filter { Rect.intersects(items[it].first, viewport) }.map { it to items[it].first }
}
