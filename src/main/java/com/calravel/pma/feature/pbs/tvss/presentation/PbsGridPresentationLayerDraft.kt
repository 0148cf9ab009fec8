/*
 * Drives a one-day schedule screen. Each load records the selected date, publishes a caption,
 * hides content and empty states, shows progress, and fetches that day through the injected
 * ScheduleManager. Results go out as LiveData values for the view to observe. Arrow clicks move
 * the date by one day and reload.
 */
package com.calravel.pma.feature.pbs.tvss.presentation

import androidx.lifecycle.MutableLiveData

import com.calravel.App
import com.calravel.pma.feature.pbs.tvss.ScheduleManager
import com.calravel.pma.feature.pbs.tvss.assembly.PbsTvss
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.impl.TimeUtils

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

import java.util.function.Function

import org.joda.time.DateTime

class PbsGridPresentationLayerDraft(stationId: Int, scheduleCallSign: String) {

    /**
     * Set in init and tied to the constructor's station id and call sign, so only the date changes
     * between requests.
     */
    private val scheduleLoader: Function<DateTime, Single<Schedule>>

    // outs
    val dateCaption = MutableLiveData<String>()

    val showProgress = MutableLiveData<Boolean>()
    val showEmpty = MutableLiveData<Boolean>()
    val showContent = MutableLiveData<Boolean>()
    val showDatePicker = MutableLiveData<DateTime>()
    val showErrorMsg = MutableLiveData<Unit?>()

    val updateViews = MutableLiveData<Schedule>()

    // internal
    private var request: Disposable? = null
    private var selectedDate = DateTime.now()
    private var schedule: Schedule? = null

    private val vm = this

    init {
        val scheduleManager: ScheduleManager = PbsTvss.injector().scheduleManager

        scheduleLoader = Function { date -> scheduleManager.loadScheduleWithImages(stationId, scheduleCallSign, date) }
    }

    fun loadSchedule(dateTime: DateTime = selectedDate) {
        selectedDate = dateTime

        dateCaption.value = dateTime.toString("E MMM d, y")

        asyncLoadSchedule()
    }

    private fun asyncLoadSchedule() {
        showLoading()
        showContent.value = false
        showEmpty.value = false

        // Cancels any load still running, so a slow reply for an earlier date cannot overwrite the
        // newer one.
        request?.dispose()

        // doOnTerminate clears progress on both success and error. A disposed request never fires
        // it, but the next load has already set progress to true again.
        request = scheduleLoader.apply(selectedDate)
            .doOnTerminate(this::hideLoading)
            .subscribe(
                { onRequestSuccess(it) },
                { onRequestFailure(it) })
    }

    private fun showLoading() {
        showProgress.value = true
    }

    private fun hideLoading() {
        showProgress.value = false
    }

    /**
     * Keeps the result so isToday can read its date. showContent and showEmpty are not set here.
     */
    private fun onRequestSuccess(result: Schedule?) {

        if (result != null) {
            schedule = result
            updateViews.value = result
        } else {
            showGenericError()
        }

    }

    private fun onRequestFailure(throwable: Throwable) {
        showGenericError()
    }

    private fun showGenericError() {

        showErrorMsg.value = Unit
    }

    fun onUserClickDateCaption() {
        showDatePicker.value = selectedDate
    }

    fun onUserClickLeftArrow() {

        // Steps from the selected date, not the loaded one, so three quick clicks go back three
        // days.
        vm.loadSchedule(selectedDate.minusDays(1))
    }

    fun onUserClickRightArrow() {

        vm.loadSchedule(selectedDate.plusDays(1))
    }

    /**
     * Reads the last successful schedule, so during a load or after a failure it still answers for
     * the earlier date.
     */
    fun isToday(): Boolean {
        return schedule != null && TimeUtils.isToday(schedule!!.date)
    }

    /**
     * Keeps layouts up to the first grid schedule. For [A, B, grid, C] it returns [A, B], and it
     * returns an empty list when the first layout is a grid. It throws if App.ctx() is null.
     */
    fun getStationLayouts(station: Station): List<StationLayout> {
        val stationLayouts = App.ctx()!!.model().getLiveStationLayouts(station)
        val layoutsWithoutGrid = mutableListOf<StationLayout>()

        for (layout in stationLayouts) {

            // keep only the layouts before the first grid schedule
            if (layout.isGridSchedule) break

            layoutsWithoutGrid.add(layout)
        }

        return layoutsWithoutGrid
    }
}
