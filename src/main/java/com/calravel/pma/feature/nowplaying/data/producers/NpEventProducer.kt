package com.calravel.pma.feature.nowplaying.data.producers

/**
 * Produces a station's now-playing events into the playlist while started.
 * A producer that works on its own (ICY metadata, pushed by the player) needs neither call.
 */
interface NpEventProducer {
    /**
     * Default no-ops, so producers that run on their own override neither call. EMPTY relies on
     * them.
     */
    fun start() {}

    fun stop() {}

    companion object {
        /** For stations that show no live now-playing data. */
        @JvmField
        val EMPTY: NpEventProducer = object : NpEventProducer {}
    }
}
