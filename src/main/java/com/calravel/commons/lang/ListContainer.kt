package com.calravel.commons.lang

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds a list of items (listeners, callbacks); iteration runs over a snapshot, so an item may add
 * or remove items while it is being called.
 */
open class ListContainer<T> : Iterable<T> {
    private val items = CopyOnWriteArrayList<T>()

    /**
     * A duplicate item is not added, and false is returned.
     */
    fun add(item: T): Boolean = items.addIfAbsent(item)

    fun remove(item: T): Boolean = items.remove(item)

    /**
     * The iterator sees the items as they were when it was made and doesn't support remove.
     */
    override fun iterator(): Iterator<T> = items.iterator()
}
