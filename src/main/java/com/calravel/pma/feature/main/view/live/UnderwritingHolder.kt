/*
 * A list row that shows a station layout's underwriting in an UnderwritingView and refreshes it on
 * a timer while the row is started. update stores the layout and loads the underwriting once
 * without forcing. onStart posts viewUpdater on the view after the station's refresh delay, and
 * the runnable reposts itself after each forced reload until onStop removes it. update must run
 * before the first refresh fires, because setUnderwriting uses stationLayout with !!.
 */
package com.calravel.pma.feature.main.view.live

import android.view.ViewGroup

import com.calravel.App
import com.calravel.R
import com.calravel.model.StationLayouts
import com.calravel.pma.feature.main.presentation.ListItem
import com.calravel.pma.feature.main.view.UnderwritingView
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout

class UnderwritingHolder(parent: ViewGroup, holderContext: HolderContext) : Holder(R.layout.item_live_underwriting, parent) {
    private val adView: UnderwritingView
    private val station: Station
    private val millis: Long
    private var stationLayout: StationLayout? = null
    override fun update(item: ListItem<StationLayout>) {
        stationLayout = item.value
        setUnderwriting(false)
    }

    override fun onStart() {
        super.onStart()
        setupScheduler()
    }

    override fun onStop() {
        super.onStop()
        adView.removeCallbacks(viewUpdater)
    }

    private fun setupScheduler() {
        // A delay of zero or less turns periodic refresh off.
        if (millis > 0) {
            adView.postDelayed(viewUpdater, millis)
        }
    }

    private fun setUnderwriting(force: Boolean) {
        val underwriting = App.ctx()!!.model().getUnderwriting(station, stationLayout)
        adView.setUnderwriting(underwriting, StationLayouts.getNameForAnalytic(stationLayout!!), force)
    }

    /**
     * Rescheduling after each refresh keeps reloads going at the fixed delay until onStop removes
     * the callback.
     */
    private val viewUpdater = Runnable {
        setUnderwriting(true)
        setupScheduler()
    }

    companion object {
        private val TAG = UnderwritingHolder::class.java.name
    }

    init {
        // The root view of item_live_underwriting must be an UnderwritingView, or this cast
        // throws.
        adView = itemView as UnderwritingView
        station = holderContext.station
        millis = station.refreshUnderwritingDelayMillis.toLong()
    }
}
