package com.calravel.pra.app.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.threeten.bp.Instant

/**
 * One cached string under its key; a null [expireOn] never expires.
 */
@Entity(tableName = "cache")
class CacheRecord(
    @PrimaryKey val key: String,
    val value: String?,
    @ColumnInfo(name = "expire_on") val expireOn: Instant?
) {
    companion object {
        /**
         * Lets Java callers leave out expireOn, which gives a record that never expires.
         */
        @JvmStatic
        @JvmOverloads
        fun create(key: String, value: String?, expireOn: Instant? = null) = CacheRecord(key, value, expireOn)
    }
}
