package com.calravel.pma.feature.triton.entity

/**
 * Triton settings from the app's resources.
 */
class Configuration {
    /** Adds a listener id (lsid) to live stream URLs; without it no Triton model is made. */
    var addLiveStreamUniqueId: Boolean = false

    /** Provisions a sideband-metadata session whose ads are shown full screen. */
    var displayFullScreenCompanion: Boolean = false

    /** The companion banner sizes asked for, e.g. "300x250,320x50". */
    var bannerFormats: String? = null
}
