package com.calravel.rbm

import java.io.Serializable
import org.simpleframework.xml.Root

/**
 * A push notification topic a station offers (one entry of its push-notification-topics list).
 */
@Root(name = "push-notification-topic", strict = false)
class PushNotificationTopic : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
