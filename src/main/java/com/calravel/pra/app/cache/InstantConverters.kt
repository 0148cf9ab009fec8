/*
 * Room converters between Instant and epoch milliseconds for expire_on; null maps to null both
 * ways, and sub-millisecond precision is dropped.
 */
package com.calravel.pra.app.cache

import androidx.room.TypeConverter
import org.threeten.bp.Instant

/**
 * Instants are stored as epoch milliseconds.
 */
object InstantConverters {
    @JvmStatic
    @TypeConverter
    fun toEpochMilli(instant: Instant?): Long? = instant?.toEpochMilli()

    @JvmStatic
    @TypeConverter
    fun fromEpochMilli(millis: Long?): Instant? = millis?.let { Instant.ofEpochMilli(it) }
}
