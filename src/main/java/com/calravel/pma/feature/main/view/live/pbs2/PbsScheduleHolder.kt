/*
 * Shows one station's TV schedule as a horizontally scrolling grid of program cells inside a live
 * list, with loading handled by a PbsVisualGridState that calls back into this holder. The state
 * is stored in the list item's extra, so rebinding that item reuses the loaded schedule rather
 * than fetching it again. Today's listings arrive through updateViews, which rebuilds the adapter.
 * Tomorrow's listings are appended through updateViews2 once the loading indicator cell attaches.
 * Horizontal scroll is summed in overallXScroll so that jumps to the current or primetime program
 * can be issued as relative scrolls.
 */
package com.calravel.pma.feature.main.view.live.pbs2

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.androidx.core.requireViewByIdCompat
import com.calravel.commons.lang.LangUtils
import com.calravel.model.searchThumbnailOverlay
import com.calravel.pma.feature.main.presentation.ListItem
import com.calravel.pma.feature.main.view.live.Holder
import com.calravel.pma.feature.main.view.live.HolderContext
import com.calravel.pma.feature.main.view.live.pbs2.commongrid.CoordLayoutManager
import com.calravel.pma.feature.pbs.passport.view.SimpleTextBar
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing
import com.calravel.pma.feature.pbs.tvss.ui.ScheduleActivity
import com.calravel.pma.feature.pbs.tvss.ui.TvProgramActivity
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout

import java.time.LocalDate
import java.time.ZonedDateTime

import org.joda.time.DateTime

class PbsScheduleHolder(parent: ViewGroup, holderContext: HolderContext) : Holder
(R.layout.pbs_visual_grid_v2_station_layout, parent), SimpleTextBar.OnItemClickListener {

    private val context: Context
    private val station: Station
    private val recyclerView: RecyclerView
    private val onProgramClick: (Listing) -> Unit
    private val adapter: ScheduleAdapter
    private val progressBar: ProgressBar
    private val emptyView: View
    private val navBar: SimpleTextBar
    private val loadNextDayListener: RecyclerView.OnChildAttachStateChangeListener

    private var stationLayout: StationLayout? = null

    // Assigned only while null, and its holder is then pointed back here so load results reach
    // this view.
    var state: PbsVisualGridState? = null

    // Records whether the state's day-one request was disposed at the last update, so update only
    // switches between progress and content when that status changes.
    var requestDisposed: Boolean = false

    private var scheduleCallSign: String? = null
    private var channelId: String? = null
    private var programs: List<Listing>? = null

    // Date of the last day-one load, which isDayChanged compares with today to choose between
    // reloading and just scrolling.
    private var currentDay = ZonedDateTime.now()
    // Sum of every dx since the last updateViews, so a target offset minus this value gives the
    // relative distance for scrollBy.
    private var overallXScroll = 0

    // Pixel width of one 30-minute cell including a margin on each side; for example, a size of
    // 100 and a margin of 4 give 108.
    private val halfHourLength: Int


    init {
        context = itemView.context
        station = holderContext.station

        recyclerView = itemView.requireViewByIdCompat(R.id.recycler_view) as RecyclerView
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(view, dx, dy)
                overallXScroll += dx
            }
        })
        // scheduleCallSign is set in update before any cell can be bound and clicked.
        onProgramClick = {
            TvProgramActivity.start(context, it, scheduleCallSign!!, station.id)
        }
        adapter = ScheduleAdapter(context, onProgramClick)

        (recyclerView.layoutManager as CoordLayoutManager).coordGrid = adapter.cells
        recyclerView.adapter = adapter

        progressBar = itemView.requireViewByIdCompat(R.id.progress_bar) as ProgressBar
        emptyView = itemView.requireViewByIdCompat(android.R.id.empty)

        navBar = itemView.requireViewByIdCompat(R.id.navigation_bar) as SimpleTextBar
        navBar.listener = this

        // Loads the next day once the loading indicator cell becomes visible
        loadNextDayListener = object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                val pos = (view.layoutParams as RecyclerView.LayoutParams).bindingAdapterPosition
                val iv = recyclerView.adapter?.getItemViewType(pos)
                // The listener removes itself after the first trigger, so the next day is
                // requested once per first-day load. state must already be set, because update runs before
                // any child attaches.
                if (recyclerView.adapter != null && iv == ScheduleAdapter.ViewType.VT_LOAD_INDICATOR.ordinal) {
                    state!!.loadScheduleDay2()
                    recyclerView.removeOnChildAttachStateChangeListener(this)
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
            }
        }
        recyclerView.addOnChildAttachStateChangeListener(loadNextDayListener)

        context.resources.let {
            halfHourLength = it.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_size) + it.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_margin) * 2
        }
    }

    // When the extra is empty, the item is new, so a state is created, the day-one load starts and
    // the state is kept in the extra; a recycled holder bound to an item with an existing state
    // only copies its identifiers.
    override fun update(data: ListItem<StationLayout>) {
        stationLayout = data.value

        adapter.elementOverlayImage = stationLayout!!.searchThumbnailOverlay()

        if (data.extra == null) {
            scheduleCallSign = stationLayout!!.pbsScheduleKey
            channelId = stationLayout!!.firstParsedPbsChannelId
            val newState = PbsVisualGridState(this, scheduleCallSign!!, channelId!!, station)

            showProgress()

            newState.loadScheduleDay1()

            data.extra = newState
            currentDay = ZonedDateTime.now()
        } else if (scheduleCallSign == null) {
            scheduleCallSign = (data.extra as PbsVisualGridState).tvssCallSign
            channelId = (data.extra as PbsVisualGridState).channelId
        }
        if (state == null) {
            state = data.extra as PbsVisualGridState
            state!!.holder = this
        }

        // Views are touched only when no request exists or its disposed status differs from what
        // was last seen; a disposed request is treated as finished with listings ready.
        if (state!!.asyncState == null || requestDisposed != state!!.asyncState!!.isDisposed) {
            requestDisposed = state!!.asyncState != null && state!!.asyncState!!.isDisposed

            if (requestDisposed) {
                updateViews(state!!.listings!!)

                hideProgress()
            } else {
                showProgress()
            }
        }
    }

    // Replaces all cells with day-one listings and the next-day and loading cells, then
    // re-registers the listener, removing it first so it is never added twice, so tomorrow is
    // requested again for this fresh load.
    fun updateViews(programs: List<Listing>) {
        this.programs = programs
        // The adapter is emptied here, so offsets are counted again from the start of the list.
        overallXScroll = 0
        adapter.clearData()
        adapter.addPrograms(programs)
        adapter.addNextDayAndLoadingIndicators()
        recyclerView.removeOnChildAttachStateChangeListener(loadNextDayListener)
        recyclerView.addOnChildAttachStateChangeListener(loadNextDayListener)
        hideProgress()
        if (LangUtils.isEmpty(programs)) {
            emptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.INVISIBLE
        } else {
            emptyView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE

            scrollToCurrentProgram(programs, false)
        }
    }

    // For example, with two 60-minute and one 30-minute program before the current one and a cell
    // width of 108, the offset is 540; after 100 pixels already scrolled, it moves by 440.
    private fun scrollToCurrentProgram(programs: List<Listing>, smooth: Boolean) {
        var offset = calcOffsetOfCurrentProgram(programs)
        offset -= overallXScroll

        if (smooth) {
            recyclerView.smoothScrollBy(offset, 0)
        } else {
            recyclerView.scrollBy(offset, 0)
        }
    }

    // Returns the first listing whose checkTime accepts the current time, or 0 when none does, so
    // the scroll then goes to the start.
    private fun indexOfCurrent(list: List<Listing>): Int {
        val now = DateTime.now()

        for (i in list.indices) {
            if (list[i].checkTime(now)) {
                return i
            }
        }

        return 0
    }

    private fun calcOffsetOfCurrentProgram(programs: List<Listing>): Int {
        var offset = 0
        val currentInd = indexOfCurrent(programs)

        for (i in 0 until currentInd) {
            offset += calcProgramCellWidth(programs[i])
        }

        return offset
    }

    // A 45-minute program gives 1.5 times 108, or 162; the fraction is truncated, so each cell can
    // lose under one pixel.
    private fun calcProgramCellWidth(program: Listing): Int {
        return (halfHourLength * (program.minutes / 30.0)).toInt()
    }

    // Appends tomorrow after today's cells without resetting the scroll or the listener.
    fun updateViews2(programs: List<Listing>) {
        adapter.removeLoadingIndicator()
        adapter.addPrograms(programs)
    }

    // Hides both the list and the empty view; updateViews later reveals the one that fits.
    fun showProgress() {
        progressBar.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        emptyView.visibility = View.GONE
    }

    fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    fun showGenericErrorMsg() {
        App.toast(context.getString(R.string.pbs__schedule_failed_to_load_schedule))
    }

    // Does nothing until the first day's listings have arrived.
    fun scrollToCurrentProgram(smooth: Boolean) {
        if (programs == null) {
            Log.i(TAG, "Programs have not loaded yet")
            return
        }
        scrollToCurrentProgram(programs!!, smooth)
    }

    // Positions follow the nav bar's item order: now, primetime and then full schedule.
    override fun onItemClick(pos: Int) {
        when (pos) {
            0 -> onTvNowSelect()
            1 -> onPrimetimeSelect()
            2 -> onFullScheduleSelect()
            else -> Log.e(TAG, "Something go wrong")
        }
    }

    // After midnight the stored grid shows yesterday, so day one is reloaded, and updateViews then
    // jumps to now without animation.
    private fun onTvNowSelect() {
        if (isDayChanged()) {
            showProgress()
            state!!.loadScheduleDay1()
            currentDay = ZonedDateTime.now()

        } else {
            scrollToCurrentProgram(true)
        }
    }

    private fun onPrimetimeSelect() {
        if (isDayChanged()) {
            showProgress()
            state!!.loadScheduleDay1()
            currentDay = ZonedDateTime.now()
        } else if (!programs.isNullOrEmpty()) {
            // 38 half-hour cells from midnight, shifted by the first program's start
            val offset = (38 - programs!!.first().startTimeMinutes / 30) * halfHourLength - overallXScroll
            // For example, a first program starting at minute 360 leaves 38 minus 12, or 26 cells;
            // the integer division rounds a start of 345 down to 11.
            recyclerView.smoothScrollBy(offset, 0)
        }
    }

    private fun onFullScheduleSelect() {
        val sl = stationLayout!!
        ScheduleActivity.start(itemView.context, sl.pbsScheduleKey!!, sl.firstParsedPbsChannelId, station.id)
    }


    // Both dates are taken in the zone of the stored day, so only a change of calendar date
    // counts.
    private fun isDayChanged(): Boolean {
        return currentDay.toLocalDate() != LocalDate.now(currentDay.zone)
    }

}
