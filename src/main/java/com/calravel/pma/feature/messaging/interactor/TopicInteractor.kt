package com.calravel.pma.feature.messaging.interactor

import com.calravel.App
import com.calravel.messaging.CloudMessaging
import com.calravel.pra.app.notifications.areNotificationsFullyEnabled
import javax.inject.Inject

class TopicInteractor @Inject constructor(
    private val cloudMessaging: CloudMessaging,
    private val topicRepo: TopicRepo,
) {
    /**
     * Keeps the repository's order and drops only the hidden topics.
     */
    fun getVisibleTopics(): Collection<Topic> = topicRepo.getAll().filterNot { it.hidden }

    /**
     * Keeps the choice and subscribes or unsubscribes the topic.
     */
    fun subscribe(topic: Topic, subscribe: Boolean) {
        // Stored first. If the messaging call then throws, the new choice is already saved.
        topicRepo.setEnabled(topic.name, subscribe)
        cloudMessaging.subscribe(topic.name, subscribe)
    }

    /**
     * True while the system keeps some of the app's notifications from showing.
     */
    fun shouldOpenSystemSetting(): Boolean = !areNotificationsFullyEnabled(App.ctx())
}
