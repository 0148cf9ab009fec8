/*
 * Loads the segment feed for one station and layout through the app model, keeps scroll and filter
 * positions with it, and logs load failures as warnings.
 */
package com.calravel.pma.feature.main.view.live

import android.util.Log
import com.calravel.App
import com.calravel.async.AsyncExtra
import com.calravel.model.Model
import com.calravel.pma.feature.main.enitity.SegmentFeed
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import kotlin.Result

class RssGridState(private val station: Station, val stationLayout: StationLayout) :
    AsyncExtra<SegmentFeed, RssGridState, RssHolder>() {

    /**
     * Taken from the app context once, at construction; the `!!` throws if that context is null.
     */
    private val model: Model = App.ctx()!!.model()

    var position: Int = 0

    /**
     * Horizontal scroll offset of the segment list.
     */
    var scrollDx: Int = 0

    /**
     * Selected filter position, or `-1` when none is selected.
     */
    var filterPos: Int = -1

    override fun performRequest(): SegmentFeed = model.loadSegments(
        station,
        stationLayout
    )

    /**
     * Calls super first so the result reaches the base class before any failure is logged.
     */
    override fun onRequestResult(result: Result<SegmentFeed>) {
        super.onRequestResult(result)

        result.exceptionOrNull()?.let {
            Log.w(TAG, "Error while loading rss feed", it.cause)
        }
    }

    companion object {
        const val TAG = "RssGridState"
    }
}
