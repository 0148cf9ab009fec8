/*
 * Adds Station helpers that classify scheduleLiveSource with case-insensitive string comparisons,
 * report whether streams exist, and give the station's current time. Time zones are resolved in a
 * fixed order: the named zone id first, then the whole-hour timeZoneOffset, then the device
 * default. The lookup is done both with java.time and with kotlinx-datetime.
 */
@file:JvmName("Stations")

package com.calravel.rbm.data

import android.os.Build
import androidx.annotation.RequiresApi
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlinx.datetime.Clock
import kotlinx.datetime.FixedOffsetTimeZone
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.UtcOffset
import kotlinx.datetime.toLocalDateTime

internal fun Station.hasSchedule(): Boolean =
    !scheduleLiveSource.equals("None", ignoreCase = true)

internal fun Station.hasStream(): Boolean =
    streams.isNotEmpty()

/**
 * ZoneId.of and ZoneOffset.ofHours throw on an invalid id or an offset outside ±18 hours.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun Station.currentJavaZdt(): ZonedDateTime =
    ZonedDateTime.now(
        timeZone?.let { ZoneId.of(it) }
            ?: timeZoneOffset?.let { ZoneOffset.ofHours(it) }
            ?: ZoneId.systemDefault()
    )

/**
 * fallbackTimeZone is called only when the station has neither a zone nor an offset. A call with
 * no arguments, or with only a clock, resolves to the overloads without defaults below.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun Station.currentKtxLocalDateTime(
    clock: Clock = Clock.System,
    fallbackTimeZone: () -> TimeZone = { TimeZone.currentSystemDefault() }
): LocalDateTime {
    val now = clock.now()
    return now.toLocalDateTime(ktxTimeZone ?: fallbackTimeZone())
}

val Station.ktxTimeZone: TimeZone?
    get() {
        // TimeZone.of throws on an unknown id. UtcOffset takes the offset as hours, so 5 becomes
        // +05:00.
        return (timeZone?.let { id: String ->
            TimeZone.of(
                id
            )
        }) ?: timeZoneOffset?.let { o: Int ->
            FixedOffsetTimeZone(
                UtcOffset(o)
            )
        }
    }

fun Station.currentKtxLocalDate(): LocalDate {
    val now = Clock.System.now()
    return now.toLocalDateTime(ktxTimeZone ?: TimeZone.currentSystemDefault()).date
}

internal val Station.isSchedulePbs: Boolean
    get() = scheduleLiveSource.equals("PBSSchedule", ignoreCase = true)

internal val Station.isScheduleRbm: Boolean
    get() = scheduleLiveSource.equals("RBMSchedule", ignoreCase = true)

internal val Station.isScheduleLive: Boolean
    get() = scheduleLiveSource.equals("LiveSchedule", ignoreCase = true)

fun Station.currentKtxLocalDateTime(): LocalDateTime {
    val now = Clock.System.now()
    return now.toLocalDateTime(ktxTimeZone ?: TimeZone.currentSystemDefault())
}

fun Station.currentKtxLocalDateTime(clock: Clock): LocalDateTime {
    val now = clock.now()
    return now.toLocalDateTime(ktxTimeZone ?: TimeZone.currentSystemDefault())
}
