@file:JvmName("Connectivity")

package com.calravel.common.ktx.android.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Downstream bandwidth from which a mobile connection counts as fast. */
private const val FAST_KBPS = 1000

/**
 * Whether the device is online on Wi-Fi or Ethernet, or on another connection of at least 1 Mbit/s
 * downstream.
 */
fun isConnectedFast(context: Context): Boolean {
    val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
    // No active network gives null capabilities here, so being offline reports false.
    val caps = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
    return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
        caps.linkDownstreamBandwidthKbps >= FAST_KBPS
}
