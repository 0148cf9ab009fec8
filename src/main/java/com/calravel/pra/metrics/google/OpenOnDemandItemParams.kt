/*
 * Carries the details of a started on-demand segment and flattens them into a Bundle for an
 * analytics event. The two mutable fields are set after construction; @JvmField lets Java code
 * assign them directly as fields.
 */
package com.calravel.pra.metrics.google

import android.os.Bundle
import com.calravel.pra.metrics.ConnectedInterface

/**
 * An on-demand segment started; [length] is in seconds.
 */
class OpenOnDemandItemParams(
    val stationId: String?,
    val stationName: String?,
    val programTitle: String?,
    val segmentTitle: String?,
    val length: Int?,
    val mediaType: String?
) {
    @JvmField
    var extendSession: Int = 0

    @JvmField
    var overrideConnectedInterface: ConnectedInterface? = null

    fun toBundle() = Bundle().apply {
        putString("station_id", stationId)
        putString("station_name", stationName)
        putString("program_title", programTitle)
        putString("segment_title", segmentTitle)
        // A null length leaves the key out of the bundle instead of writing a value.
        length?.let { putInt("length", it) }
        putString("media_type", mediaType)
        putInt("extend_session", extendSession)
        // Without an override, the interface is reported as Device; the value sent is the enum
        // constant's name.
        putString("connected_interface", (overrideConnectedInterface ?: ConnectedInterface.Device).name)
    }
}
