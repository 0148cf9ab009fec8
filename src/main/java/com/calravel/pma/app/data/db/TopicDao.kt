package com.calravel.pma.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.calravel.pma.feature.messaging.data.db.TopicEntity

/**
 * The push notification topics offered to the user, with whether each is switched on.
 */
@Dao
interface TopicDao {

    @Query("SELECT * FROM topic ORDER BY rowid")
    fun getAll(): List<TopicEntity>

    /**
     * A topic with the same name is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(topics: List<TopicEntity>)

    @Query("DELETE FROM topic")
    fun deleteAll()
}
