/*
 * A map that creates and stores a value the first time a key is looked up, so get never returns
 * null.
 */
package com.calravel.common.collect

open class AutoMap<K : Any, V : Any>(
        private val createValue: (K) -> V
) : Iterable<Map.Entry<K, V>> {
    private val store: MutableMap<K, V> = mutableMapOf()

    operator fun get(k: K): V = store.getOrPut(k) { createValue(k) }

    override fun iterator() = store.iterator()

    fun clear() = store.clear()
}
