/*
 * Counts the minutes in a calendar day in a time zone as the time elapsed from that day's start to
 * the next day's start, so days with a clock shift differ from 1440.
 */
@file:JvmName("TableAdapterKt")

package com.calravel.pma.feature.nowplaying.view.schedule

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlinx.datetime.until

private const val TAG = "TableAdapter"

fun  TimeZone.minutesInDay(date: LocalDate): Int {
    val startDay = date.atStartOfDayIn(this)
    val nextDay = startDay.plus(1, DateTimeUnit.DAY, this)
    val minutesInDay = startDay.until(nextDay, DateTimeUnit.MINUTE)
    return minutesInDay.toInt()
}
