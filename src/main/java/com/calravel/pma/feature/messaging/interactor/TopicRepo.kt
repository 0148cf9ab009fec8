package com.calravel.pma.feature.messaging.interactor

/**
 * Where the topics and the user's choice for each are kept.
 */
interface TopicRepo {
    fun getAll(): List<Topic>

    /**
     * Replaces the whole set. Topics not in the list are removed.
     */
    fun replaceAll(topics: List<Topic>)

    fun setEnabled(name: String, enabled: Boolean)
}
