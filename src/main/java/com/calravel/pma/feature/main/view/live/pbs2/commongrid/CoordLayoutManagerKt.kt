@file:JvmName("CoordLayoutManagerKt")

package com.calravel.pma.feature.main.view.live.pbs2.commongrid

/**
 * File-level tag, private to this file.
 */
private const val TAG = "Grid"

/** What the last horizontal scroll step did; reset at the start of each step. */
class ScrollDebugData {
    val recycled = mutableListOf<Int>()
    val added = mutableListOf<Int>()

    fun clear() {
        recycled.clear()
        added.clear()
    }
}
