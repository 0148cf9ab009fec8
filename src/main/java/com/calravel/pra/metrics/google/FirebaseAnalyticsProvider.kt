/*
 * Supplies an Analytics instance built by Dynamic. Dynamic gets the Google analytics object only
 * when Google services are available on this device, and null otherwise.
 */
package com.calravel.pra.metrics.google

import android.content.Context

import com.calravel.messaging.GoogleServices

class FirebaseAnalyticsProvider(private val context: Context) : Analytics.Provider {
    override fun get(): Analytics {
        val firebaseAnalytics = if (GoogleServices.isAvailable(context)) GoogleServices.analytic(context) else null
        return Dynamic(firebaseAnalytics).get()
    }
}
