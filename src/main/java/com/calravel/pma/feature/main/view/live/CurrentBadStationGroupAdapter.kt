/*
 * Supplies one page view per station in `stationGroup`, choosing one of four view kinds from each
 * station's layouts. `getView` builds a view only when no recycled view is passed in, then fills
 * it through `updateView`. List pages get a `RecyclerView` whose `StationLayoutAdapter` is cached
 * per position in a `SparseArray`. The host forwards lifecycle events through `onStateChanged` to
 * every cached adapter. A cached entry is released only when `clear` is called for its position.
 */
package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.database.DataSetObservable
import android.database.DataSetObserver
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.annimon.stream.Objects
import com.calravel.model.entity.StationGroup
import com.calravel.pma.feature.main.interactor.DisplayFullWebViewUseCase
import com.calravel.pma.feature.main.view.NewsRiverPageView
import com.calravel.pma.feature.main.view.live.CurrentBadStationGroupAdapter.StationViewType.*
import com.calravel.pma.feature.pbs.tvss.ui.grid.PbsScheduleGridStationLayoutHolder
import com.calravel.rbm.data.Station

/**
 * Bad adapter - requires to call  clear for layout adapter when not needed.
 * TODO: refactor
 */
class CurrentBadStationGroupAdapter(
    private val context: Context,
    val stationGroup: StationGroup
) : Adapter, LifecycleEventObserver {

    enum class StationViewType {
        LIST_OF_LAYOUTS,
        SINGLE_PBS_SCHEDULE_GRID,
        NEWS_RIVER,
        FULL_WEB_VIEW
    }

    /**
     * Keys are page positions, not sequential indexes. The first bind of a position creates its
     * adapter, and later binds reuse that same instance until `clear` removes it.
     */
    private val stationLayoutAdapters = SparseArray<StationLayoutAdapter>(AVG_STATION_NUMBER)
    /**
     * Holds the observers that the host registers through the two methods below.
     */
    private val mObservable: DataSetObservable = DataSetObservable()

    override fun registerDataSetObserver(observer: DataSetObserver) = mObservable.registerObserver(observer)

    override fun unregisterDataSetObserver(observer: DataSetObserver) = mObservable.unregisterObserver(observer)

    override fun getCount() = stationGroup.totalCount

    /**
     * The `!!` makes a missing station at `position` throw instead of returning null.
     */
    override fun getItem(position: Int) = stationGroup[position]!!

    override fun getItemId(position: Int) = getItem(position).id.toLong()

    /**
     * Item ids come from station ids, so this holds only while those ids stay unique within the
     * group.
     */
    override fun hasStableIds() = true

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val stationViewType = getStationViewType(position)
        // A recycled view comes from the same view type, because `getItemViewType` reports the
        // type. That keeps the casts in `updateView` valid for reused views.
        return updateView(stationViewType, position, convertView ?: createView(stationViewType, position, parent))
    }

    /**
     * The ordinal gives values 0 to 3, which stay below `getViewTypeCount`.
     */
    override fun getItemViewType(position: Int) = getStationViewType(position).ordinal

    override fun getViewTypeCount() = StationViewType.values().size

    override fun isEmpty() = count == 0

    /**
     * Takes a page position, the same key `updateStationLayoutsListView` stored under, and drops
     * that cached adapter. A later bind of the position builds a fresh one.
     */
    fun clear(currentItem: Int) = stationLayoutAdapters.delete(currentItem)

    /**
     * Each cached adapter receives every event. An adapter removed by `clear` no longer gets
     * lifecycle updates.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        for (i in 0 until stationLayoutAdapters.size()) {
            stationLayoutAdapters.valueAt(i)?.onStateChanged(source, event)
        }
    }

    /**
     * The checks run in order, so the first match wins. For example, a station holding both a news
     * river and a grid schedule becomes `NEWS_RIVER`. A station with no layouts is always
     * `LIST_OF_LAYOUTS`.
     */
    private fun getStationViewType(position: Int) = getItem(position).let {
        when {
            it.stationLayouts.isEmpty() -> LIST_OF_LAYOUTS
            it.containsNewsRiver() -> NEWS_RIVER
            it.containsGridSchedule() -> SINGLE_PBS_SCHEDULE_GRID
            // `containsFullWebView` is an extension brought into scope by
            // `with(DisplayFullWebViewUseCase)`.
            with(DisplayFullWebViewUseCase) { it.containsFullWebView() } -> FULL_WEB_VIEW
            else -> LIST_OF_LAYOUTS
        }
    }

    private fun createView(stationViewType: StationViewType, position: Int, parent: ViewGroup?): View? {
        val item = getItem(position)
        return when (stationViewType) {
            LIST_OF_LAYOUTS -> createStationLayoutsListView(item)
            SINGLE_PBS_SCHEDULE_GRID -> createPbsGridView(item)
            NEWS_RIVER -> createNewsRiverPageView()
            FULL_WEB_VIEW -> FullWebViewPageView(context)
        }
    }

    private fun updateView(stationViewType: StationViewType, position: Int, convertView: View?): View {
        val item = getItem(position)
        return when (stationViewType) {
            LIST_OF_LAYOUTS -> updateStationLayoutsListView(convertView!!, position, item)
            SINGLE_PBS_SCHEDULE_GRID -> updatePbsGridView(item)
            NEWS_RIVER -> updateNewsRiverPageView(convertView as NewsRiverPageView, item)
            FULL_WEB_VIEW -> {
                val fullWebViewPageView = convertView as FullWebViewPageView
                fullWebViewPageView.updateWith(item)
                fullWebViewPageView
            }
        }
    }

    private fun createStationLayoutsListView(station: Station) = RecyclerView(context)
        .apply {
            layoutManager = StationLayoutLayoutManager(context)
        }

    private fun updateStationLayoutsListView(convertView: View, position: Int, station: Station): View {
        val recyclerView = convertView as RecyclerView

        var adapter: StationLayoutAdapter? = stationLayoutAdapters[position]
        if (adapter == null) {
            adapter = createStationLayoutListAdapter(station)
            stationLayoutAdapters.put(position, adapter)
        }
        recyclerView.adapter = adapter
        // Keeps one offscreen child view cached in the page's own list.
        recyclerView.setItemViewCacheSize(1)
        return recyclerView
    }

    private fun createStationLayoutListAdapter(station: Station) = StationLayoutAdapter(context, station)

    private fun createPbsGridView(station: Station) = null //TODO: remove stub

    /**
     * Builds a new holder view on each call from the station's grid schedule layout.
     * `requireNonNull` throws with the given message when that layout, or its `pbsScheduleKey`, is
     * missing.
     */
    private fun updatePbsGridView(station: Station): View {
        return station.findGridSchedule()
            .let { stationLayout ->
                Objects.requireNonNull(stationLayout, "Station should have grid schedule layout")

                val call = stationLayout!!.pbsScheduleKey
                Objects.requireNonNull(call, "PBS Schedule call sign (pbs-channel-ids) is not set")

                PbsScheduleGridStationLayoutHolder(context, call!!, stationLayout.firstParsedPbsChannelId, station.id, station)
                    .view
            }
    }

    private fun createNewsRiverPageView() = NewsRiverPageView(context)

    /**
     * Reuses the recycled page and refreshes its content with the current station.
     */
    private fun updateNewsRiverPageView(convertView: NewsRiverPageView, station: Station) = convertView.apply {
        updateWith(station)
    }

    companion object {
        const val AVG_STATION_NUMBER = 6
    }
}
