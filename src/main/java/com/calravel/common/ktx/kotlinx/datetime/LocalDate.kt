/*
 * Extends LocalDate with conversions to and from java.util.Date, weekday and month or year
 * boundary adjustments, arithmetic shortcuts and a current-date factory. Date conversions pass
 * through a yyyy-MM-dd string in the JVM default time zone. The boundary helpers build on each
 * other: last-of-month comes from first-of-next-month. Deprecated wrappers forward to library
 * formatting and comparison operators.
 */
package com.calravel.common.ktx.kotlinx.datetime

import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.util.Date
import java.util.Locale
import kotlin.ReplaceWith
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

@Deprecated(
    message = "Marked for removal",
    replaceWith = ReplaceWith(
        expression = "format(LocalDate.Formats.ISO_BASIC)",
        imports = [
            "kotlinx.datetime.format",
            "kotlinx.datetime.LocalDate",
        ]
    )
)
fun LocalDate.formatBasicIsoDate(): String {
    return format(LocalDate.Formats.ISO_BASIC)
}

fun Date.toKotlinLocalDate(): LocalDate {
    // SimpleDateFormat reads the instant in the JVM default time zone, so the calendar day is that
    // zone's day, not UTC's.
    val databaseFormattedDate = createIsoDateFormat().format(this)
    return LocalDate.parse(databaseFormattedDate)
}

fun LocalDate.toJavaUtilDate(): Date {
    // The returned Date is midnight of that day in the JVM default time zone.
    return createIsoDateFormat().parse(format(LocalDate.Formats.ISO))
}

/**
 * A new formatter is built on each call, so no instance is shared between threads.
 */
private fun createIsoDateFormat(): SimpleDateFormat {
    return SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
}

fun LocalDate.adjustDayOfWeek(newDayOfWeek: DayOfWeek, firstDayOfWeek: DayOfWeek = DayOfWeek.MONDAY): LocalDate {
    return if (firstDayOfWeek == DayOfWeek.MONDAY) {
        adjustDayOfWeekIso(newDayOfWeek)
    } else {
        // Shifts day numbers so that firstDayOfWeek becomes 0
        val offset = 7 - firstDayOfWeek.isoDayNumber
        // Each day's position in the week is (iso + offset) % 7, so the difference is always
        // between -6 and 6 and the result stays in the same week. Example: with a Sunday start the
        // offset is 0, and moving from Wednesday to Sunday gives 0 - 3 = -3 days.
        val daysToBeAdded = (newDayOfWeek.isoDayNumber + offset) % 7 - (dayOfWeek.isoDayNumber + offset) % 7
        plus(daysToBeAdded, DateTimeUnit.DAY)
    }
}

fun LocalDate.adjustDayOfWeekIso(new: DayOfWeek): LocalDate {
    // For a Monday-to-Sunday week, Thursday (4) to Monday (1) moves -3 days.
    return plus(new.isoDayNumber - dayOfWeek.isoDayNumber, DateTimeUnit.DAY)
}

/**
 * Adjusts the first day of the month for the given local date.
 */
fun LocalDate.adjustFirstDayOfMonth(): LocalDate {
    return LocalDate(year, month, 1)
}

/**
 * Adjusts the first day of the next month for the given local date.
 */
fun LocalDate.adjustNextMonth(): LocalDate {
    // Starting from day 1 avoids month-end clamping when a month is added.
    return adjustFirstDayOfMonth().plus(1, DateTimeUnit.MONTH)
}

/**
 * Adjusts the last day of the month for the given local date.
 */
fun LocalDate.adjustLastDayOfMonth(): LocalDate {
    // In a leap-year February this gives the first of March minus one day, the 29th, with no
    // special case.
    return adjustNextMonth().minus(1, DateTimeUnit.DAY)
}

/**
 * Adjusts the first day of the year for the given local date.
 */
fun LocalDate.adjustFirstDayOfYear(): LocalDate {
    return LocalDate(year, 1, 1)
}

/**
 * Adjusts the last day of the year for the given local date.
 */
fun LocalDate.adjustLastDayOfYear(): LocalDate {
    return LocalDate(year, 12, 31)
}

fun LocalDate.minusDays(value: Int): LocalDate = minus(value, DateTimeUnit.DAY)

fun LocalDate.minusWeeks(value: Int): LocalDate = minus(value, DateTimeUnit.WEEK)

fun LocalDate.minusMonths(value: Int): LocalDate = minus(value, DateTimeUnit.MONTH)

fun LocalDate.minusYears(value: Int): LocalDate = minus(value, DateTimeUnit.YEAR)

fun LocalDate.plusDays(value: Int): LocalDate = plus(value, DateTimeUnit.DAY)

fun LocalDate.plusWeeks(value: Int): LocalDate = plus(value, DateTimeUnit.WEEK)

fun LocalDate.plusMonths(value: Int): LocalDate = plus(value, DateTimeUnit.MONTH)

fun LocalDate.plusYears(value: Int): LocalDate = plus(value, DateTimeUnit.YEAR)

/**
 * The result depends on both the system clock and the system default zone.
 */
fun LocalDate.Companion.now(): LocalDate = Clock.System
    .now()
    .toLocalDateTime(TimeZone.currentSystemDefault())
    .date

@Deprecated(
    message = "Use compareTo",
    replaceWith = ReplaceWith(expression = "this > that")
)
fun LocalDate.isAfter(that: LocalDate): Boolean {
    return this > that
}

@Deprecated(
    message = "Use compareTo",
    replaceWith = ReplaceWith(expression = "this < that")
)
fun LocalDate.isBefore(that: LocalDate): Boolean {
    return this < that
}

@Deprecated(
    message = "Use compareTo",
    replaceWith = ReplaceWith(expression = "this == that")
)
fun LocalDate.isEqual(that: LocalDate): Boolean {
    return this == that
}
