/*
 * Converts a Schedule's day and its start and end time strings into java.time, kotlinx-datetime
 * and java.util.Date values. Time strings go through parseLocalTime, which tries ISO parsing
 * before the lenient 12-hour formatter, and the local date-time results are placed in a
 * caller-given TimeZone to get Instants. A midnight end is read as the start of the next day.
 */
package com.calravel.rbm.data

import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoField
import java.util.Date
import java.util.Locale

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toJavaLocalDate
import kotlinx.datetime.toKotlinLocalDateTime

// Lenient time format, e.g. "1:5:0 pm"
private val timeFormatter: DateTimeFormatter = DateTimeFormatterBuilder()
        .appendPattern("h:m:s[[ ]a]")
        .optionalStart().appendLiteral(' ')
        .appendText(ChronoField.AMPM_OF_DAY, mapOf(0L to "am", 1L to "pm")).optionalEnd()
        .toFormatter(Locale.ROOT)

/**
 * SimpleDateFormat is not thread-safe, and this single instance is shared by every caller of
 * toJavaDate, so each parse holds its lock.
 */
private val isoDateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)

/**
 * Round-trips through the ISO text of the date, so the resulting Date is midnight of that day in
 * the JVM's default time zone.
 */
@Throws(ParseException::class)
fun LocalDate.toJavaDate(): Date =
    synchronized(isoDateFormatter) { isoDateFormatter.parse(toString()) }
            ?: throw IllegalArgumentException("can't parse $this")

/**
 * A string that fits neither ISO nor the lenient format lets the second DateTimeParseException
 * escape to the caller.
 */
fun parseLocalTime(timeString: String): LocalTime =
    try {
        // first tries java normal parsing
        LocalTime.parse(timeString)
    } catch (e: DateTimeParseException) {
        // fallbacks to just asks display style
        LocalTime.parse(timeString, timeFormatter)
    }

/**
 * Throws IllegalStateException when startTime is null; endJavaLocalTime does the same for endTime.
 */
fun Schedule.startJavaLocalTime(): LocalTime = checkNotNull(startTime).let(::parseLocalTime)

fun Schedule.startJavaLocalDayTime(): LocalDateTime = day.toJavaLocalDate().atTime(startJavaLocalTime())

fun Schedule.startKtxInstant(timeZone: TimeZone): Instant =
    startJavaLocalDayTime().toKotlinLocalDateTime().toInstant(timeZone)

fun Schedule.endJavaLocalTime(): LocalTime = checkNotNull(endTime).let(::parseLocalTime)

fun Schedule.endJavaLocalDateTime(): LocalDateTime {
    val endTime = endJavaLocalTime()
    val day = day.toJavaLocalDate()
    // An end of 00:00:00 means the midnight that closes the day, so a 22:00 to 00:00 slot ends at
    // the start of the next day and lasts two hours instead of ending before it starts.
    return if (endTime.toSecondOfDay() == 0)
        day.plusDays(1).atStartOfDay()
    else
        day.atTime(endTime)
}

fun Schedule.endKtxInstant(timeZone: TimeZone): Instant =
    endJavaLocalDateTime().toKotlinLocalDateTime().toInstant(timeZone)

/**
 * A schedule with no program is never blocked.
 */
val Schedule.blocked: Boolean
    get() = program?.mediaType == Codec.BLOCKED
