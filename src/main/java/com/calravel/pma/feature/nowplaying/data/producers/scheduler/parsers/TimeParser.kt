package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers

import com.calravel.pma.feature.nowplaying.data.events.Interval

/**
 * Turns a song's play date, start and end texts into the local-time interval it is on air.
 */
fun interface TimeParser {
    /**
     * Any text may be empty. Each implementation decides which of the texts it reads.
     */
    fun parseTimeInterval(playDate: String, startTime: String, endTime: String): Interval
}
