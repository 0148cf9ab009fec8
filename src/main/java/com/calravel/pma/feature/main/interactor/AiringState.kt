package com.calravel.pma.feature.main.interactor

import com.calravel.common.ktx.java.time.ClosedTimeInterval
import com.calravel.common.ktx.java.time.ClosedTimeInterval.Relation.AFTER
import com.calravel.common.ktx.java.time.ClosedTimeInterval.Relation.BEFORE
import com.calravel.common.ktx.java.time.ClosedTimeInterval.Relation.INSIDE
import com.calravel.rbm.data.SegmentShortInfo
import java.time.Clock
import java.time.ZonedDateTime

/**
 * RBM EOV AiringState of a segment.
 */
enum class AiringState {

    /**
     * End date has already passed.
     */
    EXPIRED,

    /**
     * Should be enabled. Has start date before now.
     */
    ENABLED,

    /**
     * Hasn't started yet.
     */
    FUTURE;

    companion object {

        /**
         * Returns state at the current time of [clock].
         */
        fun SegmentShortInfo.airingState(clock: Clock = Clock.systemDefaultZone()): AiringState? =
            ZonedDateTime.now(clock)
                .let { airingStateAt(it) }

        fun SegmentShortInfo.airingStateAt(time: ZonedDateTime): AiringState? {
            val start = startDate
            val end = endDate
            when {
                start == null && end == null -> return null
                start != null && end != null && start > end -> return null
            }
            return ClosedTimeInterval(start, end).relationOf(time)
                .let {
                    when (it) {
                        INSIDE -> ENABLED
                        BEFORE -> FUTURE
                        AFTER -> EXPIRED
                    }
                }
        }

    }

}
