package com.calravel.pma.feature.messaging.data.db

/**
 * Room DAO of the `topic` table of the app database.
 */
interface TopicDao {
    fun getAll(): List<TopicEntity>

    /**
     * Deletes every row, then inserts the given ones, in one transaction.
     */
    fun replaceAll(topics: List<TopicEntity>)

    /**
     * An unknown name changes no row and is not reported as an error.
     */
    fun setEnabled(name: String, enabled: Boolean)
}
