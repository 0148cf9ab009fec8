package com.calravel.pra.metrics.google

import android.os.Bundle
import com.calravel.rbm.data.extra.ExtrasService

/**
 * An underwriting (sponsor message) shown, clicked or skipped.
 */
class UnderwritingOpParams(
    val stationId: String?,
    val stationName: String?,
    val underwritingId: String?,
    val underwritingName: String?,
    val underwritingType: String?,
    val underwritingCategory: String?,
    val liveHls: String?,
    val swipeDirection: String?,
    val progId: String?
) {
    /**
     * A visual ad shown in [layout] (a section name, or "Fullscreen") at [position] (1-based, null
     * where there is no list).
     */
    constructor(extra: ExtrasService.VisualAdsExtra?, layout: String?, position: String?) :
        this(
            extra?.stationId, extra?.stationName, extra?.underwritingId, extra?.underwritingName,
            TYPE_VISUAL, null, null, layout, position
        )

    fun toBundle() = Bundle().apply {
        putString("station_id", stationId)
        putString("station_name", stationName)
        putString("underwriting_id", underwritingId)
        putString("underwriting_name", underwritingName)
        putString("underwriting_type", underwritingType)
        putString("underwriting_category", underwritingCategory)
        putString("live_hls", liveHls)
        putString("swipe_direction", swipeDirection)
        putString("prog_id", progId)
    }

    private companion object {
        const val TYPE_VISUAL = "Visual"
    }
}
