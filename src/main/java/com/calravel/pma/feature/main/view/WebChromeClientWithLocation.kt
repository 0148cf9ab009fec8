package com.calravel.pma.feature.main.view

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Lets pages in the in-app browser ask for the device's location: granted when the app holds the
 * location permission; otherwise the permission is requested and the page is refused for now.
 */
class WebChromeClientWithLocation(private val activity: Activity) : WebChromeClient() {

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        // Either permission is enough, so coarse location alone still lets the page get a
        // position.
        val granted = LOCATION_PERMISSIONS.any {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
        if (!granted) {
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, REQUEST_LOCATION)
        }
        // The page gets its answer now, even while the permission is being requested. Passing
        // false for retain means the WebView asks again next time.
        callback.invoke(origin, granted, false)
    }

    private companion object {
        val LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        /**
         * Request code the activity receives in its permission result callback.
         */
        const val REQUEST_LOCATION = 0x10c
    }
}
