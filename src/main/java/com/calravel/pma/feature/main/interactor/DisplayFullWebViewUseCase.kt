/*
 * Tells whether a station layout, or any layout of a station, has a main-display-feature overlay
 * whose value is FullWebView; a station with no layouts yields false.
 */
package com.calravel.pma.feature.main.interactor

import com.calravel.rbm.data.ElementOverlay
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout

/**
 * Checks for the FullWebView main display feature overlay.
 */
object DisplayFullWebViewUseCase {

    fun Station.containsFullWebView(): Boolean = stationLayouts.any { it.isFullWebView() }


    fun StationLayout.isFullWebView(): Boolean =
        elementOverlays.any {
            it.type == ElementOverlay.Type.MAIN_DISPLAY_FEATURE &&
                    it.value == EOV_FULL_WEB_VIEW
        }

    private const val EOV_FULL_WEB_VIEW = "FullWebView"
}
