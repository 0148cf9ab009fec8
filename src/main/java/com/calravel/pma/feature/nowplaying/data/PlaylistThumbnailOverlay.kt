package com.calravel.pma.feature.nowplaying.data

import com.calravel.model.isTypePlaylist
import com.calravel.model.searchThumbnailOverlay
import com.calravel.rbm.data.ElementOverlay
import com.calravel.rbm.data.Station

/**
 * The thumbnail overlay of the station's playlist layout: the image shown for its songs when none
 * is found (or always, when it forces its override). Null when the station has none.
 */
fun getPlaylistThumbnailElementOverlayOptional(station: Station): ElementOverlay? =
    station.stationLayouts
        .filter { it.isTypePlaylist }
        .map { it.searchThumbnailOverlay() }
        .firstOrNull { it !== ElementOverlay.NO_OVERLAY }
