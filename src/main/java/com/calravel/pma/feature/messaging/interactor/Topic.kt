package com.calravel.pma.feature.messaging.interactor

/**
 * A push topic of the station group; hidden ones are subscribed but not listed.
 */
interface Topic {
    val name: String
    val displayName: String
    val description: String
    /**
     * Hidden topics stay in storage but are dropped by getVisibleTopics.
     */
    val hidden: Boolean
    val enabled: Boolean
}
