/*
 * Defines shared compact formatters: a UTC date-time formatter whose offset prints as Z, and a
 * time-only formatter.
 */
@file:JvmName("DateTimeFormatters")

package com.calravel.common.ktx.java.time.format

import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

@JvmField
val BASIC_ISO_DATE_TIME_UTC: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmssX").withZone(ZoneOffset.UTC)

val BASIC_ISO_TIME: DateTimeFormatter =
    DateTimeFormatter.ofPattern("HHmmss")
