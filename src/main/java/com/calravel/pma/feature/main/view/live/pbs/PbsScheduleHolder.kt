/*
 * Shows one station's schedule inside a list row as a horizontally scrolling grid: a time column
 * and a program column for today, and a second pair of columns for tomorrow behind a date label.
 * Loading lives in a PbsVisualGridState kept in the list item's extra, so it survives rebinding,
 * and update attaches this holder to it. Once listings are drawn, the current program is tinted
 * and scrolled into view, and a scheduler callback repeats this when the next program starts. The
 * navigation bar jumps to the current program or to prime time, reloading instead when the
 * calendar day has changed, or opens the full schedule screen.
 */
package com.calravel.pma.feature.main.view.live.pbs

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.app.Scheduler
import com.calravel.commons.extension.androidx.core.requireViewByIdCompat
import com.calravel.commons.lang.LangUtils
import com.calravel.model.searchThumbnailOverlay
import com.calravel.pma.feature.main.presentation.ListItem
import com.calravel.pma.feature.main.view.live.Holder
import com.calravel.pma.feature.main.view.live.HolderContext
import com.calravel.pma.feature.main.view.live.LiveFragment
import com.calravel.pma.feature.pbs.passport.view.SimpleTextBar
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing
import com.calravel.pma.feature.pbs.tvss.ui.ScheduleActivity
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.calravel.utils.LogUtils

import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatterBuilder
import java.time.format.SignStyle
import java.time.temporal.ChronoField

class PbsScheduleHolder(parent: ViewGroup, holderContext: HolderContext) : Holder(
    R.layout.pbs_visual_grid_v1_station_layout, parent
), SimpleTextBar.OnItemClickListener {
    /**
     * Null until the first update; most methods below dereference it with !!, so they need update
     * to have run first.
     */
    var state: PbsVisualGridState? = null
    private var scheduleCallSign: String? = null
    private var channelId: String? = null
    private var stationLayout: StationLayout? = null
    private var previousHighlightedView: View? = null
    private val station: Station
    /**
     * Last disposal flag seen on state's asyncState; update redraws only when the live flag
     * differs from this one.
     */
    var requestDisposed = false
    private val context: Context
    private val highlightBgColor: Int
    private val progressBar: ProgressBar
    private val horizontalScrollView: HorizontalScrollView
    private val emptyView: View
    private val navBar: SimpleTextBar
    private val dayDelimiter: TextView
    private val timeSheet: LinearLayout
    private val programSheet: LinearLayout
    private val timeSheet2: LinearLayout
    private val programSheet2: LinearLayout
    /**
     * Moment of the last (re)load; isDayChanged compares its date with today to detect a stale
     * schedule.
     */
    private var currentDay: ZonedDateTime = ZonedDateTime.now()
    private var programSheetAdapter: ProgramSheetAdapter? = null
    /**
     * Scheduled for the next program's start time; it re-highlights only while the state is on
     * today.
     */
    private val mDoScrollBack = Runnable {
        if (state?.isToday == true) {
            highlightCurrentProgram()
        }
    }

    init {
        station = holderContext.station
        context = itemView.context
        highlightBgColor = itemView.resources.getColor(R.color.pbs_visual_current_program_highlight)

        progressBar = itemView.requireViewByIdCompat(R.id.progress_bar)
        horizontalScrollView = itemView.requireViewByIdCompat(R.id.scroll_view)
        emptyView = itemView.requireViewByIdCompat(android.R.id.empty)

        navBar = itemView.requireViewByIdCompat<SimpleTextBar>(R.id.navigation_bar).apply {
            listener = this@PbsScheduleHolder
        }

        dayDelimiter = itemView.requireViewByIdCompat(R.id.pbs_schedule_visual_day_delimiter)

        // Both day columns contain the same child ids, so each lookup is scoped to its column view
        // rather than itemView.
        val columnOne = itemView.requireViewByIdCompat<View>(R.id.pbs_schedule_visual_day1)
        timeSheet = columnOne.requireViewByIdCompat(R.id.time_sheet)
        programSheet = columnOne.requireViewByIdCompat(R.id.program_sheet)

        val columnTwo = itemView.requireViewByIdCompat<View>(R.id.pbs_schedule_visual_day2)
        timeSheet2 = columnTwo.requireViewByIdCompat(R.id.time_sheet)
        programSheet2 = columnTwo.requireViewByIdCompat(R.id.program_sheet)

        currentDay = ZonedDateTime.now()
        setupDayDelimiterText()
    }

    private fun setupDayDelimiterText() {
        // Labels the second column with tomorrow's date, month and day text in the default locale,
        // e.g. day 22 becomes "22nd".
        val tomorrow = ZonedDateTime.now().plusDays(1)

        // Day of week on the first line, month name and day number on the second
        val formatter = DateTimeFormatterBuilder()
            .appendText(ChronoField.DAY_OF_WEEK)
            .appendLiteral("\n")
            .appendText(ChronoField.MONTH_OF_YEAR)
            .appendLiteral(' ')
            .appendValue(ChronoField.DAY_OF_MONTH, 1, 2, SignStyle.NEVER)
            .toFormatter()

        // The right end date suffix, depends on the day number
        val endDay: String = getLastDigitSuffix(tomorrow.dayOfMonth)

        dayDelimiter.text = formatter.format(tomorrow) + endDay
    }

    override fun update(data: ListItem<StationLayout>) {
        stationLayout = data.value
        // A missing extra means this item is bound for the first time, so a state is created,
        // starts loading and is stored for later binds; otherwise the call sign and channel are
        // read back from the stored state.
        if (data.extra == null) {
            scheduleCallSign = stationLayout!!.pbsScheduleKey
            channelId = stationLayout!!.firstParsedPbsChannelId
            val state = PbsVisualGridState(this, scheduleCallSign!!, channelId!!, station)
            state.loadSchedule()
            data.extra = state
            currentDay = ZonedDateTime.now()
        } else if (scheduleCallSign == null) {
            scheduleCallSign = (data.extra as PbsVisualGridState).tvssCallSign
            channelId = (data.extra as PbsVisualGridState).channelId
        }

        // Attach this holder to the shared state
        if (state == null) {
            state = data.extra as PbsVisualGridState
            this.state!!.holder = this
        }

        // Если потоки разные
        if (state!!.asyncState == null || requestDisposed != state!!.asyncState!!.isDisposed) {
            requestDisposed = state!!.asyncState != null && state!!.asyncState?.isDisposed == true
            if (requestDisposed) {
                val listings = state!!.listings
                // Relies on listings being set whenever the async state is disposed.
                updateViews(listings!!)
                hideProgress()
            } else {
                showProgress()
            }
        }
    }

    /**
     * Rebuilds today's columns from scratch and keeps the adapter, which later supplies the
     * current index and scroll offsets.
     */
    fun updateViews(programs: List<Listing>) {
        // Remove old views
        timeSheet.removeAllViews()
        programSheet.removeAllViews()
        if (LangUtils.isEmpty(programs)) {
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE

            val programSheetAdapter = ProgramSheetAdapter(
                programSheet, programs,
                stationLayout!!.searchThumbnailOverlay(),
                scheduleCallSign!!, station.id
            )
            this.programSheetAdapter = programSheetAdapter

            // Add time labels
            for (i in 0 until programSheetAdapter.countForTimeLabels) {
                timeSheet.addView(programSheetAdapter.createViewOfTimeLabel(i))
            }
            // Create programs
            for (i in 0 until programSheetAdapter.countForPrograms) {
                programSheet.addView(programSheetAdapter.createViewProgram(i))
            }
            // scroll to the most appropriate position
            highlightCurrentProgram()

            // Setup timer for current program update
            val nextProgramIndex = programSheetAdapter.currentProgramIndex + 1
            if (nextProgramIndex < programs.size) {
                val nextProgram = programs[nextProgramIndex]
                val animationUpdateTime = nextProgram.dateTime!!.millis
                Scheduler.getDefault().scheduleAtTime(
                    LiveFragment.SCHEDULER_TOKEN,
                    mDoScrollBack,
                    animationUpdateTime
                )
            }
            horizontalScrollView.visibility = View.VISIBLE
        }
    }

    /**
     * Fills tomorrow's columns only; it shows no empty view and does not replace the stored
     * adapter.
     */
    fun updateViews2(programs: List<Listing>) {
        // Remove old views
        timeSheet2.removeAllViews()
        programSheet2.removeAllViews()
        if (!LangUtils.isEmpty(programs)) {
            val programSheetAdapter = ProgramSheetAdapter(
                programSheet, programs,
                stationLayout!!.searchThumbnailOverlay(),
                scheduleCallSign!!, station.id
            )

            // Add time labels
            for (i in 0 until programSheetAdapter.countForTimeLabels) {
                timeSheet2.addView(programSheetAdapter.createViewOfTimeLabel(i))
            }

            // Create programs
            for (i in 0 until programSheetAdapter.countForPrograms) {
                programSheet2.addView(programSheetAdapter.createViewProgram(i))
            }
        }
    }

    fun showProgress() {
        progressBar.visibility = View.VISIBLE
        // The scroll view stays hidden until updateViews has drawn a non-empty list.
        horizontalScrollView.visibility = View.GONE
        emptyView.visibility = View.GONE
    }

    fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    fun smoothScrollTo(xPos: Int) {
        // Posting queues the scroll on the view's message queue, so it runs after the current
        // pass, once newly added children can be laid out.
        horizontalScrollView.post {
            horizontalScrollView.smoothScrollTo(
                xPos,
                0
            )
        }
    }

    fun showGenericErrorMsg() {
        App.toast(context.getString(R.string.pbs__schedule_failed_to_load_schedule))
    }

    /**
     * For today, clears the old tint to white, tints the child at the adapter's current index and
     * scrolls to it; if no child exists at that index, it only logs. Other days scroll back to the
     * start.
     */
    fun highlightCurrentProgram() {
        if (state!!.isToday) {
            // Remove previous highlight
            previousHighlightedView?.setBackgroundColor(Color.WHITE)

            val currentProgramIndex = programSheetAdapter!!.currentProgramIndex
            programSheet.getChildAt(currentProgramIndex)?.let {
                it.setBackgroundColor(highlightBgColor)
                previousHighlightedView = it
                smoothScrollToCurrentProgram()
                return
            }
            LogUtils.e(TAG, "#highlightCurrentProgram. NPE!")
        } else {
            smoothScrollToTop()
        }
    }

    fun smoothScrollToCurrentProgram() {
        // Guards taps that arrive before the first listings have built an adapter.
        if (programSheetAdapter == null) {
            Log.i(TAG, "Programs have not loaded yet")
            return
        }
        smoothScrollTo(programSheetAdapter!!.currentProgramOffset)
    }

    fun smoothScrollToTop() {
        smoothScrollTo(0)
    }

    override fun onItemClick(pos: Int) {
        // Positions follow the navigation bar's item order.
        when (pos) {
            0 -> onTvNowSelect()
            1 -> onPrimetimeSelect()
            2 -> onFullScheduleSelect()
            else -> Log.e(TAG, "Something go wrong")
        }
    }

    private fun onTvNowSelect() {
        // After midnight the drawn schedule is stale, so the label and listings are refreshed
        // instead of scrolling.
        if (isDayChanged()) {
            setupDayDelimiterText()
            state!!.loadSchedule()
            currentDay = ZonedDateTime.now()
        } else {
            smoothScrollToCurrentProgram()
        }
    }

    private fun onPrimetimeSelect() {
        if (isDayChanged()) {
            setupDayDelimiterText()
            state!!.loadSchedule()
            currentDay = ZonedDateTime.now()
        } else {
            // Relies on updateViews having created programSheetAdapter.
            val offset = programSheetAdapter!!.primetimeOffsetPx
            smoothScrollTo(offset)
        }
    }

    private fun onFullScheduleSelect() {
        // Opens the full schedule for the bound layout's schedule key and first channel id.
        val stationLayout = stationLayout!!
        val context = itemView.context
        val scheduleKey = stationLayout.pbsScheduleKey
        val channelId = stationLayout.firstParsedPbsChannelId
        val stationId = station.id
        ScheduleActivity.start(context, scheduleKey!!, channelId, stationId)
    }

    /**
     * Uses the zone stored with currentDay, so a device zone change alone does not count as a new
     * day.
     */
    private fun isDayChanged(): Boolean {
        // Compares the stored day with today in the same zone
        return currentDay.toLocalDate() != LocalDate.now(currentDay.zone)
    }

    /**
     * Numbers from 20 up are reduced to their last digit: 21 gives "st", 23 gives "rd", 30 gives
     * "th"; 11 to 13 are kept as they are and fall through to "th".
     */
    private fun getLastDigitSuffix(number: Int): String {
        // The ‘teens’ are the only irregular part
        var numberIn = number
        if (numberIn >= 20) {
            numberIn %= 10
        }
        return when (numberIn) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }
}
