/*
 * Drives periodic data refreshes for the main screen and exposes the results as LiveData. A
 * station timer reloads the station group from StationService each expiration period. A feed timer
 * signals feedsRefresh, or fetches stations if none are loaded yet. refreshScreen fetches the
 * group on demand while toggling progress. Each running subscription sits in an AtomicReference
 * slot that is replaced when rescheduled and disposed on clear; resume starts both timers and
 * pause stops only the feed timer.
 */
package com.calravel.pma.feature.main.presenter

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.annimon.stream.Exceptional
import com.calravel.App
import com.calravel.model.entity.StationGroup
import com.calravel.pma.StationService
import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.MINUTES
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.launch

/**
 * View model which manages two events throughout life of main feature:
 * - station group updates, which should be periodically requested from StationService.
 * - rss feed updates, which should be signalled by this view model instance.
 */
class LiveFragmentViewModel @Inject constructor(private val stationService: StationService,
                                                private val selectedChannelIdRepo: SelectedChannelIdRepo,
) : ViewModel(), DefaultLifecycleObserver {
    val stationGroupUpdates = MutableLiveData<StationGroup?>()
    val feedsRefresh = MutableLiveData<Unit>()
    val progress = MutableLiveData<Boolean>()
    
    /**
     * Each slot holds at most one live subscription; DisposableHelper.set disposes the previous
     * one when a new one is stored, so repeated resumes or channel changes never stack timers.
     */
    private val timerRefreshStations = AtomicReference<Disposable>()
    private val timerRefreshFeeds = AtomicReference<Disposable>()
    private val requestStations = AtomicReference<Disposable>()
    /**
     * Wall-clock time of the last feed tick; it starts at 0, so the first schedule fires right
     * away.
     */
    private val feedsRefreshTimestamp = AtomicLong()

    /**
     * Contains explicit logic for refresh of main screen.
     */
    fun refreshScreen() {
        requestStations()
    }
    
    init {
        // Whenever station/channel is changed, we reschedule timerRefreshFeeds
        viewModelScope.launch {
            // Runs in viewModelScope, so collection stops when the view model is cleared.
            selectedChannelIdRepo.updates.collect {
                scheduleRefreshFeeds()
            }
        }
    }
    
    override fun onResume(owner: LifecycleOwner) {
        scheduleRefreshFeeds()
        scheduleRefreshStations()
    }
    
    override fun onPause(owner: LifecycleOwner) {
        // Disposes only the feed timer; the station timer keeps running until onCleared.
        DisposableHelper.set(timerRefreshFeeds, null)
    }
    
    override fun onCleared() {
        DisposableHelper.dispose(timerRefreshFeeds)
        DisposableHelper.dispose(timerRefreshStations)
        DisposableHelper.dispose(requestStations)
    }
    
    private fun scheduleRefreshFeeds() {
        // Example: with a 900000 ms period and the last tick 300000 ms ago, the first tick comes
        // after 600000 ms, then every 900000 ms; an overdue refresh is clamped to SIGNAL and fires
        // at once.
        val delta = System.currentTimeMillis() - feedsRefreshTimestamp.get()
        val delay = periodForStation()
        val disposable = Observable.interval(max(SIGNAL, delay - delta), delay, MILLISECONDS)
                .doOnNext { feedsRefreshTimestamp.set(System.currentTimeMillis()) }
                .subscribe({ _ -> if (stationGroupUpdates.value == null) requestStations() else feedsRefresh.postValue(Unit) }
                ) { this.handleError(it) }
        
        DisposableHelper.set(timerRefreshFeeds, disposable)
    }
    
    val stationGroup: StationGroup
        get() =
            App.ctx()!!.model().stationGroup

    private fun periodForStation(): Long {
        val currentStationIdx = selectedChannelIdRepo.getSelectedChannelId()
        val selectedStation = stationGroupUpdates.value?.getById(currentStationIdx)
        // 15 minutes converts to 900000 ms; the news river interval applies only when the selected
        // station in the last posted group contains one.
        val minutesTillNextRequest =
            if (selectedStation != null && selectedStation.containsNewsRiver()) NEWS_RIVER_UPDATE_MINUTES else STATION_LAYOUT_UPDATE_MINUTES
        return MILLISECONDS.convert(minutesTillNextRequest.toLong(), MINUTES)
    }
    
    private fun scheduleRefreshStations() {
        // The first tick waits for the service's remaining time to expiration, and later ticks
        // repeat every EXPIRATION_TIMEOUT; failures of refreshStations are caught by Exceptional
        // and logged, so the timer keeps going.
        val disposable = Observable.interval(stationService.getTimeToExpiration(), StationService.EXPIRATION_TIMEOUT.toMillis(), MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe({ _ ->
                    Exceptional.of { stationService.refreshStations() }
                            .ifPresent { stationGroupUpdates.postValue(it) }
                            .ifException(this::handleError)
                }
                ) { this.handleError(it) }
        DisposableHelper.set(timerRefreshStations, disposable)
    }
    
    private fun requestStations() {
        // progress goes true on subscribe and false on success or error alike; postValue is used
        // because results arrive on the io thread.
        val single: Single<StationGroup> = stationService.stationGroup
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { progress.postValue(true) }
                .doOnTerminate { progress.postValue(false) }
        val disposable = single.subscribe(stationGroupUpdates::postValue,
                { this.handleError(it) })
        
        DisposableHelper.set(requestStations, disposable)
    }
    
    private fun handleError(e: Throwable) {
        // Errors are only logged; observers receive no value.
        Log.i(TAG, "Error during daily stations update", e)
    }
    
    companion object {
        private const val TAG = "LiveFragmentViewModel"
        
        private val NEWS_RIVER_UPDATE_MINUTES: Long by lazy { if (App.DEBUG) 2 else AND_AUDIO_APP.NEWS_RIVER_UPDATE_MINUTES.toLong() }
        
        private const val SIGNAL = 0L
        private const val STATION_LAYOUT_UPDATE_MINUTES = 15L
    }
}
