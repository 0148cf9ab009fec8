/*
 * Models a message with a title, body and link, plus optional nested display controls, which
 * kotlinx.serialization can encode and decode.
 */
package com.calravel.pma.core.navigation

import com.calravel.rbm.data.DisplayFeature
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input that omits any of these keys still decodes.
 */
@Serializable
data class ControlMessage (val body: String? = null,
                      val controls: Controls? = null,
                      val messageLink: String? = null,
                      val title: String? = null) {

    /**
     * displayFeature defaults to an empty list instead of null, so callers can iterate it without
     * a null check.
     */
    @Serializable
    data class Controls(val displayFeature: List<DisplayFeature> = listOf(),
                   val displayStyle: String? = null,
                   val selectDisplayMethod: DisplayMethod? = null,
                   val selectNavigation: String? = null,
                   val mediaControl: String? = null)

    /**
     * Without a custom serial name, each constant is encoded and decoded by its exact name, such
     * as "InAppLink".
     */
    enum class DisplayMethod {
        InAppDescription,
        InAppLink,
        InBrowserLink,
        InNewsRiverLink
    }
}
