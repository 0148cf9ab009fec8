/*
 * Topic held as a plain data class; each field has a default, so an empty constructor call gives
 * an enabled, visible, unnamed topic.
 */
package com.calravel.pma.feature.messaging.data.db

import com.calravel.pma.feature.messaging.interactor.Topic

data class TopicEntity(
    override val name: String = "",
    override val displayName: String = "",
    override val description: String = "",
    override val hidden: Boolean = false,
    override val enabled: Boolean = true
) : Topic
