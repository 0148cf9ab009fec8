package com.calravel.common.ktx.java.time

import java.time.ZonedDateTime

/**
 * Contains an interval that has a starting time and an ending time.
 * You can use this class when you need to judge the current time is inside the interval or not.
 *
 * @param[start]  The starting time of this time interval. Including the starting time itself.
 *                [start] can be null when [end] is not null.
 * @param[end]    The ending time of this time interval. Including the ending time itself.
 *                [end] can be null when [start] is not null.
 */
data class ClosedTimeInterval(val start: ZonedDateTime?, val end: ZonedDateTime?) {
    /**
     * Both ends may be null at once, which makes an unbounded interval that contains every time.
     */
    init {
        if (start != null && end != null) {
            // Equal start and end is allowed, giving a one-instant interval.
            require(start <= end) { "Start time should be before of or same as end time." }
        }
    }

    fun contains(time: ZonedDateTime): Boolean {
        return isAfterStart(time) && isBeforeEnd(time)
    }

    /**
     * Unlike `contains`, this reports which side of the interval `time` falls on. Both bounds are
     * inclusive, so a time equal to either bound is INSIDE.
     */
    fun relationOf(time: ZonedDateTime): Relation {
        return when {
            isBeforeStart(time) -> Relation.BEFORE
            isAfterEnd(time) -> Relation.AFTER
            else -> Relation.INSIDE
        }
    }

    /**
     * A null bound never excludes a time, so each null check yields the permissive answer.
     */
    private fun isBeforeStart(time: ZonedDateTime): Boolean {
        return start != null && time < start
    }

    private fun isAfterStart(time: ZonedDateTime): Boolean {
        return start == null || time >= start
    }

    private fun isBeforeEnd(time: ZonedDateTime): Boolean {
        return end == null || time <= end
    }

    private fun isAfterEnd(time: ZonedDateTime): Boolean {
        return end != null && time > end
    }

    enum class Relation {
        BEFORE,
        INSIDE,
        AFTER,
    }
}
