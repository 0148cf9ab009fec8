package com.calravel.player.remote.cast

import android.content.Context
import android.util.Log
import com.calravel.commons.android.app.BaseApp
import com.calravel.player.SbtPlayer
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.cast.framework.CastContext

/**
 * The app flag is checked first, so Play services are not queried while Cast is turned off.
 */
object CastHelper {
    private const val TAG = "CastHelper"

    /** Cast is used when the app turned it on and Google Play services are there to reach the devices. */
    @JvmStatic
    fun isCastOk(): Boolean = SbtPlayer.GlobalConfig.useCastRemoteFlag &&
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BaseApp.getInstance()) == ConnectionResult.SUCCESS

    /** The Cast context, or null when Cast is not usable here. */
    @JvmStatic
    fun getCastContext(context: Context): CastContext? = if (!isCastOk()) null else try {
        // getSharedInstance throws a RuntimeException when the Cast framework can't start; that
        // gives null too.
        CastContext.getSharedInstance(context)
    } catch (e: RuntimeException) {
        Log.w(TAG, "Cast is not available", e)
        null
    }
}
