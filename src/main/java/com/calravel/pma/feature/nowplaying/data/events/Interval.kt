package com.calravel.pma.feature.nowplaying.data.events

import org.threeten.bp.LocalDateTime

/**
 * A span of local time, both ends included. [LocalDateTime.MAX] as the end marks an open-ended
 * interval; [LocalDateTime.MIN] as the end marks one whose times could not be read.
 * Intervals order by start, then by end.
 */
data class Interval(val start: LocalDateTime, val end: LocalDateTime) : Comparable<Interval> {

    /** Whether this interval lies within [other], touching its ends included. */
    fun insideOf(other: Interval): Boolean = !start.isBefore(other.start) && !end.isAfter(other.end)

    /**
     * Start first, then end. For example, 10:00–11:00 sorts before 10:00–12:00, which sorts before
     * 10:30–10:45.
     */
    override fun compareTo(other: Interval): Int =
        compareValuesBy(this, other, Interval::start, Interval::end)
}
