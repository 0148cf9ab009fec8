/*
 * Holds the state of a news river page: the station layouts shown above the river, the river's
 * segments, a scroll position and filter criteria, all as LiveData. loadScreen publishes the
 * layouts and starts loading the river's segments on an io thread. Each successful load schedules
 * the next reload, and that reload loads again, so refreshing keeps going until requests is
 * cleared. Callbacks run off the main thread, so every update goes through postValue.
 */
package com.calravel.pma.feature.main.presenter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.calravel.App
import com.calravel.commons.func.Computation
import com.calravel.pma.feature.main.enitity.SegmentFeed
import com.calravel.pma.feature.main.interactor.DisplayFeatureResolver
import com.calravel.pma.feature.main.interactor.NewsRiverPageInteractor
import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class NewsRiverPageViewModel : ViewModel() {

    /**
     * Moves from running to success or failure; success carries the river layout and its segment
     * list.
     */
    val segments = MutableLiveData<Computation<Void, Segments, String>>()
    val scrollPos = MutableLiveData<Int>()
    val layouts = MutableLiveData<Pair<Station, List<StationLayout>>>()
    val filter = MutableLiveData<List<String>>()

    /**
     * Holds the current load and its pending reload so one clear() stops the whole refresh cycle.
     */
    private val requests = CompositeDisposable()

    override fun onCleared() {
        requests.clear()
    }

    override fun toString(): String {
        return "NewsRiverPageViewModel{" +
            "segments=" + segments.value +
            ", layouts=" + layouts.value +
            ", requests=" + requests +
            '}'
    }

    fun loadScreen(station: Station) {
        // Drops any load or reload left from a previous station so its results cannot overwrite
        // this station's.
        requests.clear()

        layouts.postValue(
            Pair(station, App.ctx()!!.model().getLiveStationLayouts(station).takeAllBeforeNewRiver())
        )
        // Without a news river there is nothing to load, so the page reports failure at once.
        val layout = station.findNewsRiver()
        if (layout != null) {
            segments.postValue(Computation.running())
            loadingRiverStationLayout(station, layout)
        } else {
            segments.postValue(Computation.failure("No data available."))
        }
    }

    private fun loadingRiverStationLayout(station: Station, stationLayout: StationLayout) {
        // The load runs on Schedulers.io(), and the success and error callbacks run on that
        // worker.
        requests.add(Single.fromCallable {
            App.ctx()!!.model()
                .loadSegments(station, stationLayout)
        }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { onSegmentLoaded(station, stationLayout, it) },
                { onLoadingError(it) }
            ))
    }

    private fun onSegmentLoaded(station: Station, stationLayout: StationLayout, feed: SegmentFeed) {
        // Uses the just-loaded segments to schedule the next reload; when that completes the same
        // layout is loaded again, which restarts this method.
        requests.add(NewsRiverPageInteractor.scheduleNextReload(feed.segmentShortInfos)
            .subscribe(
                { loadingRiverStationLayout(station, stationLayout) },
                { onLoadingError(it) }
            ))

        // An empty result leaves the earlier filter value in place rather than posting an empty
        // list.
        DisplayFeatureResolver.getFilterCriteria(stationLayout, feed).let {
            if (it.isNotEmpty())
                filter.postValue(it)
        }

        segments.postValue(Computation.success(Segments(stationLayout, feed.segmentShortInfos)))
        // The scroll position is posted only when a current segment is found.
        NewsRiverPageInteractor.indexOfCurrent(feed.segmentShortInfos)
            .ifPresent { scrollPos.postValue(it) }
    }

    /**
     * Every failure gives the same user message and the throwable is not kept.
     */
    private fun onLoadingError(throwable: Throwable) {
        segments.postValue(Computation.failure("News are unavailable now. Please try later or check your connection"))
    }

    class Segments(
        val stationLayout: StationLayout,
        shortInfos: List<SegmentShortInfo>
    ) {
        val shortInfos: List<SegmentShortInfo> = shortInfos
    }

    /**
     * Keeps the layouts before the first news river and leaves out the river itself, e.g. [A, B,
     * river, C] gives [A, B]. With no river every layout is kept, and an empty list gives an empty
     * list.
     */
    private fun List<StationLayout>.takeAllBeforeNewRiver(): List<StationLayout> {

        val list: MutableList<StationLayout> = mutableListOf()

        for (e in this) {
            if (e.isNewsRiver)
                break

            list.add(e)
        }

        return list
    }
}
