/*
 * Turns each Analytics call into a named Firebase event. Its parameters come from the params
 * object's own bundle or from a bundle built inline. Every event goes through log, which drops it
 * when the provider was created without a FirebaseAnalytics instance.
 */
package com.calravel.pra.metrics.google

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Analytics sent to Firebase Analytics; without a Firebase instance (no Google services) the
 * events go nowhere.
 */
class Dynamic(private val firebaseAnalytics: FirebaseAnalytics?) : Analytics.Provider {

    /**
     * Each call to get builds a new anonymous Analytics object. They all share this provider's one
     * firebaseAnalytics and keep no state of their own.
     */
    override fun get(): Analytics = object : Analytics {
        override fun openSectionItem(params: OpenSectionItemParams) =
            log("open_section_item", params.toBundle())

        override fun openOnDemandItem(params: OpenOnDemandItemParams) =
            log("open_on_demand_item", params.toBundle())

        override fun underwritingImpression(params: UnderwritingOpParams) =
            log("underwriting_impression", params.toBundle())

        override fun underwritingClick(params: UnderwritingOpParams) =
            log("underwriting_click", params.toBundle())

        override fun underwritingSkip(params: UnderwritingOpParams) =
            log("underwriting_skip", params.toBundle())

        override fun notificationStatus(enabled: Boolean) =
            log("notification_status", Bundle().apply { putBoolean("enabled", enabled) })

        // Both topic strings are sent as given, so the event carries the internal name and the
        // shown name side by side.
        override fun notificationTopicStatus(topicName: String, topicDisplayName: String, subscribed: Boolean) =
            log("notification_topic_status", Bundle().apply {
                putString("topic_name", topicName)
                putString("topic_display_name", topicDisplayName)
                putBoolean("subscribed", subscribed)
            })
    }

    private fun log(event: String, params: Bundle) {
        // With a null instance the ?. call does nothing, so callers need no check and no event is
        // queued for later.
        firebaseAnalytics?.logEvent(event, params)
    }
}
