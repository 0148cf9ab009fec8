package com.calravel.pra.app.cache

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Short-lived key/value data (daily schedules, artwork lookups), kept apart from the app database
 * so it can be dropped at any time.
 */
@Database(entities = [CacheRecord::class], version = CacheDatabase.VERSION)
@TypeConverters(InstantConverters::class)
abstract class CacheDatabase : RoomDatabase() {

    abstract fun keyValueDao(): CacheRecordDao

    companion object {
        /**
         * Changing the CacheRecord schema means raising this and handling the upgrade of existing
         * cache files.
         */
        const val VERSION = 1
        const val NAME = "cache.db"
    }
}
