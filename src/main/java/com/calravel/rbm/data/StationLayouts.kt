/*
 * Collects the display features of a station layout from its element overlays. Each property
 * filters the overlays by one overlay type and parses each overlay value. Values that fail to
 * parse are dropped, and duplicates are merged into a set.
 */
package com.calravel.rbm.data

private const val TAG = "StationLayouts"

internal val StationLayout.mainDisplayFeatures: Set<DisplayFeature>
    get() = elementOverlays
        .filter { o: ElementOverlay ->
            o.type == ElementOverlay.Type.MAIN_DISPLAY_FEATURE
        }
        .map { input: ElementOverlay ->
            DisplayFeature.parseOrNull(
                input.value
            )
        }.filterNotNull()
        .toSet()

/**
 * Same steps as mainDisplayFeatures, but it reads DISPLAY_FEATURE overlays.
 */
internal val StationLayout.displayFeatures: Set<DisplayFeature>
    get() = elementOverlays
        .filter { o: ElementOverlay ->
            o.type == ElementOverlay.Type.DISPLAY_FEATURE
        }
        .map { input: ElementOverlay ->
            DisplayFeature.parseOrNull(
                input.value
            )
        }.filterNotNull()
        .toSet()
