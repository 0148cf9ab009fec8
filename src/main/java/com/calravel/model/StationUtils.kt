package com.calravel.model

import com.calravel.rbm.data.Station

/**
 * Station helpers, and whether the streams of the station group changed with its last load (the
 * main screen tells the user once, then clears the flag).
 */
object StationUtils {
    /**
     * Volatile so a value set on one thread is seen on another.
     */
    @JvmField
    @Volatile
    var isStreamsChanged = false

    /** Whether a station of both lists has other stream URLs in [new] than in [old]. */
    @JvmStatic
    fun streamsChanged(old: Collection<Station>, new: Collection<Station>): Boolean {
        // URLs are compared as sets, so order and duplicates don't count. Example: [a, b] to [b,
        // a] is no change, and [a, b] to [a] is a change.
        val oldStreams = old.associate { it.id to it.streams.map { s -> s.url }.toSet() }
        return new.any { station ->
            val before = oldStreams[station.id]
            // A station in only one of the lists, added or removed, never counts.
            before != null && before != station.streams.map { it.url }.toSet()
        }
    }
}
