package com.calravel.pra.app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.threeten.bp.Instant

@Dao
interface CacheRecordDao {

    /**
     * A record with the same key is replaced; returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(record: CacheRecord): Long

    /**
     * key is the primary key, so the list holds at most one record. An expired record is returned
     * too.
     */
    @Query("SELECT * FROM cache WHERE `key` = :key")
    fun findByKey(key: String): List<CacheRecord>

    /**
     * Deletes the records that expired before [now]; records without expiry stay. Returns the
     * number deleted.
     */
    @Query("DELETE FROM cache WHERE expire_on < :now")
    fun deleteOlderThan(now: Instant): Int
}
