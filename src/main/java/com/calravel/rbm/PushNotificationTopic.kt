package com.calravel.rbm

import java.io.Serializable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * A push notification topic a station offers (one entry of its push-notification-topics list).
 */
@Root(name = "push-notification-topic", strict = false)
class PushNotificationTopic : Serializable {
    /**
     * Unknown elements are ignored (strict = false). Missing elements leave null, or false for
     * hidden.
     */
    @field:Element(name = "name", required = false) var name: String? = null
    @field:Element(name = "display-name", required = false) var displayName: String? = null
    @field:Element(name = "description", required = false) var description: String? = null
    /** A hidden topic is always subscribed and not offered for choice. */
    @field:Element(name = "hidden", required = false) var hidden: Boolean = false

    companion object {
        /**
         * Kept fixed so stored serialized topics still read after compatible field changes.
         */
        private const val serialVersionUID = 1L
    }
}
