/*
 * Keeps the schedule requests for one station row and lives in the list item's extra, so it
 * survives rebinding, and holder is reassigned to whichever view shows it. loadScheduleDay1
 * fetches today and loadScheduleDay2 fetches tomorrow. Each filters the schedule to the listings
 * for channelId and hands them to the holder, and any failure shows a toast.
 */
package com.calravel.pma.feature.main.view.live.pbs2

import com.calravel.pma.feature.pbs.tvss.assembly.PbsTvss
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule
import com.calravel.rbm.data.Station

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

import org.joda.time.DateTime
import org.joda.time.Days

class PbsVisualGridState(var holder: PbsScheduleHolder, val tvssCallSign: String, val channelId: String, station: Station) {

    var listings: List<Listing>? = null
        private set
    private var listings2: List<Listing>? = null
    private var schedule: Schedule? = null
    private var schedule2: Schedule? = null

    var asyncState: Disposable? = null
    var asyncState2: Disposable? = null

    /**
     * Binds the station id and call sign once, so each load only supplies the date.
     */
    private val scheduleRequest: (DateTime) -> Single<Schedule> = PbsTvss.injector().scheduleManager.let { man ->
        val stationId = station.id
        return@let { dateTime: DateTime -> man.loadScheduleWithImages(stationId, tvssCallSign, dateTime) }
    }

    fun loadScheduleDay1() {
        // Disposing the previous request keeps a late response from overwriting a newer one.
        asyncState?.dispose()
        asyncState = scheduleRequest(DateTime.now())
                .subscribe({ onRequestSuccess1(it) }, {
                    // Only day one hides progress, since day two loads while the grid is already
                    // shown.
                    holder.hideProgress()
                    onRequestFailure(it)
                })

    }

    fun loadScheduleDay2() {
        asyncState2?.dispose()
        asyncState2 = scheduleRequest(DateTime.now().plus(Days.ONE))
                .subscribe({ onRequestSuccess2(it) }, { onRequestFailure(it) })
    }

    private fun onRequestFailure(error: Throwable) {
        holder.showGenericErrorMsg()
    }

    private fun onRequestSuccess1(schedule: Schedule?) {
        if (schedule != null) {
            this.schedule = schedule
            // Kept readable so a rebound holder can redraw without a new request.
            listings = schedule.searchFeedListingsByShortName(channelId)
            holder.updateViews(listings!!)

        } else {
            holder.showGenericErrorMsg()
        }
    }

    private fun onRequestSuccess2(schedule: Schedule?) {
        if (schedule != null) {
            this.schedule2 = schedule
            listings2 = schedule.searchFeedListingsByShortName(channelId)
            holder.updateViews2(listings2!!)

        } else {
            holder.showGenericErrorMsg()
        }
    }
}
