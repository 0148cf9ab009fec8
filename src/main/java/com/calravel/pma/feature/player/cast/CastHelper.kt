package com.calravel.pma.feature.player.cast

import android.content.Context
import com.calravel.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Nothing is cached, so every call asks Play services again.
 */
object CastHelper {
    /**
     * Casting is offered when the app's settings turn it on and Google Play services, through
     * which Cast devices are reached, are there.
     */
    @JvmStatic
    fun isEnabled(context: Context): Boolean =
        context.resources.getBoolean(R.bool.cast_enabled) &&
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
}
