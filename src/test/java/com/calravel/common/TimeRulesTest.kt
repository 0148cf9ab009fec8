/*
 * Checks the closed time interval and the LocalDate adjusters at their edges. For the interval:
 * both bounds are inclusive, a null bound leaves that side open, and an end before the start is
 * rejected. For the dates: week start choice, leap and non-leap February, year rollover, and a
 * round trip through java.util.Date.
 */
package com.calravel.common

import com.calravel.common.ktx.java.time.ClosedTimeInterval
import com.calravel.common.ktx.java.time.ClosedTimeInterval.Relation
import com.calravel.common.ktx.kotlinx.datetime.adjustDayOfWeek
import com.calravel.common.ktx.kotlinx.datetime.adjustLastDayOfMonth
import com.calravel.common.ktx.kotlinx.datetime.adjustNextMonth
import com.calravel.common.ktx.kotlinx.datetime.toJavaUtilDate
import com.calravel.common.ktx.kotlinx.datetime.toKotlinLocalDate
import java.time.ZonedDateTime
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TimeRulesTest {
    /**
     * A parsed UTC instant keeps every result independent of the machine's time zone.
     */
    private val noon = ZonedDateTime.parse("2026-12-12T12:00:00Z")

    @Test
    fun closedIntervalIncludesBothBoundsAndOpensOnNull() {
        val interval = ClosedTimeInterval(noon, noon.plusHours(1))
        assertTrue(interval.contains(noon) && interval.contains(noon.plusHours(1)))
        assertFalse(interval.contains(noon.minusSeconds(1)))
        // relationOf gives BEFORE for one second before the start and INSIDE for the end bound
        // itself. Only one second past the end gives AFTER.
        assertEquals(Relation.BEFORE, interval.relationOf(noon.minusSeconds(1)))
        assertEquals(Relation.INSIDE, interval.relationOf(noon.plusHours(1)))
        assertEquals(Relation.AFTER, interval.relationOf(noon.plusHours(1).plusSeconds(1)))
        // With a null start, ten years before the end still counts as INSIDE. With both bounds
        // null, the interval contains everything.
        assertEquals(Relation.INSIDE, ClosedTimeInterval(null, noon).relationOf(noon.minusYears(10)))
        assertEquals(Relation.AFTER, ClosedTimeInterval(null, noon).relationOf(noon.plusNanos(1)))
        assertTrue(ClosedTimeInterval(null, null).contains(noon))
        // Construction fails even when the end comes just one nanosecond before the start.
        assertTrue(runCatching { ClosedTimeInterval(noon, noon.minusNanos(1)) }.isFailure)
    }

    @Test
    fun localDateAdjustmentsAtTheirEdges() {
        val saturday = LocalDate(2026, 12, 12)
        // By default the week runs from Monday to Sunday. So from this Saturday, Monday is five
        // days back and Sunday is one day ahead.
        assertEquals(LocalDate(2026, 12, 7), saturday.adjustDayOfWeek(DayOfWeek.MONDAY))
        assertEquals(LocalDate(2026, 12, 13), saturday.adjustDayOfWeek(DayOfWeek.SUNDAY))
        // With Sunday first the week of a Saturday starts the Sunday before.
        assertEquals(LocalDate(2026, 12, 6), saturday.adjustDayOfWeek(DayOfWeek.SUNDAY, DayOfWeek.SUNDAY))
        // Adjusting within a Sunday-first week also works forward: from that week's Sunday,
        // Saturday is six days later.
        assertEquals(saturday, LocalDate(2026, 12, 6).adjustDayOfWeek(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY))
        // The last day of February depends on the year: 29 in a leap year, 28 otherwise.
        assertEquals(LocalDate(2028, 2, 29), LocalDate(2028, 2, 1).adjustLastDayOfMonth())
        assertEquals(LocalDate(2027, 2, 28), LocalDate(2027, 2, 15).adjustLastDayOfMonth())
        // The next month always starts on day 1, not on the same day number. From the last day of
        // December this rolls into January of the next year.
        assertEquals(LocalDate(2027, 2, 1), LocalDate(2027, 1, 31).adjustNextMonth())
        assertEquals(LocalDate(2027, 1, 1), LocalDate(2026, 12, 31).adjustNextMonth())
        // Converting to java.util.Date and back keeps the same calendar day.
        assertEquals(saturday, saturday.toJavaUtilDate().toKotlinLocalDate())
    }
}
