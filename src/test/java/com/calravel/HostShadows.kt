package com.calravel

import android.app.NotificationChannelGroup
import android.app.NotificationManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNotificationManager

/**
 * The host's part (robolectric.properties): Android answers no group for a channel that has none,
 * where Robolectric's notification manager throws on the null id.
 */
@Implements(NotificationManager::class)
class NullGroupNotificationManager : ShadowNotificationManager() {
    /**
     * A null id returns null without reaching Robolectric; any other id goes to Robolectric's own
     * lookup.
     */
    @Implementation
    override fun getNotificationChannelGroup(id: String?): NotificationChannelGroup? =
        id?.let { super.getNotificationChannelGroup(it) }
}
