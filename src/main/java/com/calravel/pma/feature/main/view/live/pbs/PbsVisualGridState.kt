/*
 * Loads a station's schedule for today and tomorrow and passes one channel's listings to a
 * PbsScheduleHolder. init binds scheduleRequest to the schedule manager with the station id and
 * call sign. loadSchedule starts both day requests at once. Each day keeps its own Disposable,
 * Schedule and listing list, and its success callback filters by channelId before calling
 * updateViews or updateViews2.
 */
package com.calravel.pma.feature.main.view.live.pbs

import com.calravel.pma.feature.pbs.tvss.assembly.PbsTvss
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule
import com.calravel.rbm.data.Station
import com.calravel.rbm.impl.TimeUtils

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

import org.joda.time.DateTime
import org.joda.time.Days

class PbsVisualGridState(
    var holder: PbsScheduleHolder,
    val tvssCallSign: String,
    val channelId: String,
    station: Station,
) {
    var asyncState: Disposable? = null
    var asyncState2: Disposable? = null
    var listings: List<Listing>? = null
        private set
    private var schedule: Schedule? = null
    private var schedule2: Schedule? = null
    private val scheduleRequest: (DateTime) -> Single<Schedule>

    fun loadSchedule() {
        holder.showProgress()
        loadScheduleDay1()
        loadScheduleDay2()
    }

    /**
     * Disposing the previous subscription first stops an older day-one request from delivering its
     * result over a newer load.
     */
    private fun loadScheduleDay1() {
        asyncState?.let {
            it.dispose()
        }

        asyncState = scheduleRequest.invoke(DateTime.now())
            .subscribe({ schedule -> onRequestSuccess1(schedule) }, {
                // Only the day-one path hides the progress indicator, so the progress shown by
                // loadSchedule ends when the today request finishes, whatever happens to day two.
                holder.hideProgress()
                onRequestFailure(it)
            })
    }

    private fun loadScheduleDay2() {
        asyncState2?.let {
            it.dispose()
        }
        // Asks for the day after now by adding one day to the current time.
        asyncState2 =
            scheduleRequest.invoke(DateTime.now().plus(Days.ONE)).subscribe({ schedule ->
                onRequestSuccess2(
                    schedule
                )
            }, { onRequestFailure(it) })
    }

    private fun onRequestFailure(throwable: Throwable) {
        holder.showGenericErrorMsg()
    }

    /**
     * A null schedule is reported the same way as a failed request.
     */
    private fun onRequestSuccess1(schedule: Schedule?) {
        holder.hideProgress()
        if (schedule != null) {
            this.schedule = schedule
            this.listings = this.schedule?.searchFeedListingsByShortName(channelId)
            holder.updateViews(listings!!)
        } else {
            holder.showGenericErrorMsg()
        }
    }


    private fun onRequestSuccess2(schedule: Schedule?) {
        if (schedule != null) {
            this.schedule2 = schedule
            this.listings2 = this.schedule2?.searchFeedListingsByShortName(channelId)
            holder.updateViews2(listings2!!)
        } else {
            holder.showGenericErrorMsg()
        }
    }

    /**
     * Reads the day-one schedule, so it may only be used after onRequestSuccess1 has stored one;
     * before that the non-null assertion throws.
     */
    val isToday: Boolean
        get() = TimeUtils.isToday(schedule!!.date)


    private var listings2: List<Listing>? = null

    init {
        val manager = PbsTvss.injector().scheduleManager
        val stationId = station.id
        this.scheduleRequest =
            { dateTime -> manager.loadScheduleWithImages(stationId, tvssCallSign, dateTime) }
    }
}
