package com.calravel.model

import android.content.Context
import android.os.Bundle
import com.calravel.messaging.GoogleServices
import com.calravel.pra.metrics.google.Analytics
import com.calravel.pra.metrics.google.FirebaseAnalyticsProvider
import com.calravel.rbm.data.Segment
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's usage metrics: the analytics events of the features, plus screen views and opened
 * segments, sent to Firebase Analytics when Google services are available.
 */
class MetricsModel(private val context: Context) {

    /**
     * Built on first use, not with the model.
     */
    private val analytics: Analytics by lazy { FirebaseAnalyticsProvider(context).get() }

    /**
     * Gives every caller the same instance.
     */
    fun analytics(): Analytics = analytics

    fun setScreenName(context: Context?, screenName: String) {
        log(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        })
    }

    /** A segment was opened from the section [parentName] (null: from no section). */
    fun openSegment(segment: Segment, parentName: String?) {
        log(EVENT_OPEN_SEGMENT, Bundle().apply {
            // A segment without an id sends a null item id. A null parentName is sent as null too.
            putString(FirebaseAnalytics.Param.ITEM_ID, segment.id?.toString())
            putString(FirebaseAnalytics.Param.ITEM_NAME, segment.title)
            putString(PARAM_PARENT_NAME, parentName)
        })
    }

    private fun log(event: String, params: Bundle) {
        // Without Google services the event is dropped, not kept for later.
        if (GoogleServices.isAvailable(context)) {
            GoogleServices.analytic(context).logEvent(event, params)
        }
    }

    companion object {
        private const val EVENT_OPEN_SEGMENT = "open_segment"
        private const val PARAM_PARENT_NAME = "parent_name"
    }
}
