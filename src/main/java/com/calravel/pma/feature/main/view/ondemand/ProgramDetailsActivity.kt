/*
 * Shows the dated segments of one program, loading them in the background and paging through them
 * one period at a time (day, week, month or year), or as one flat list. onCreate finds the views,
 * and initList starts the first load through reloadWith, which runs loadSegments on the io
 * scheduler. loadSegments merges results into mSegmentList and widens the loaded range
 * mSegmentListStartDate..mSegmentListEndDate. updateScreen then runs on the main thread, where
 * createDisplayData filters mSegmentList into mDisplayList for the window mStartDate..mEndDate.
 * The prev and next buttons and the date picker move that window, and fetchIfNeeded compares it
 * with the loaded range to decide whether to start another load.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.google.common.collect.Ordering
import com.calravel.App
import com.calravel.R
import com.calravel.common.ktx.android.app.hideButtons
import com.calravel.common.ktx.android.app.submitOnSelect
import com.calravel.common.ktx.android.setVisibility
import com.calravel.common.ktx.kotlinx.datetime.adjustDayOfWeekIso
import com.calravel.common.ktx.kotlinx.datetime.adjustFirstDayOfMonth
import com.calravel.common.ktx.kotlinx.datetime.adjustFirstDayOfYear
import com.calravel.common.ktx.kotlinx.datetime.adjustLastDayOfMonth
import com.calravel.common.ktx.kotlinx.datetime.adjustLastDayOfYear
import com.calravel.common.ktx.kotlinx.datetime.minusDays
import com.calravel.common.ktx.kotlinx.datetime.minusMonths
import com.calravel.common.ktx.kotlinx.datetime.minusWeeks
import com.calravel.common.ktx.kotlinx.datetime.minusYears
import com.calravel.common.ktx.kotlinx.datetime.now
import com.calravel.common.ktx.kotlinx.datetime.plusDays
import com.calravel.common.ktx.kotlinx.datetime.plusMonths
import com.calravel.common.ktx.kotlinx.datetime.plusWeeks
import com.calravel.common.ktx.kotlinx.datetime.plusYears
import com.calravel.common.ktx.kotlinx.datetime.toJavaUtilDate
import com.calravel.common.ktx.kotlinx.datetime.toKotlinLocalDate
import com.calravel.commons.android.app.BaseApp
import com.calravel.commons.lang.LangUtils
import com.calravel.pma.feature.main.data.LiveFeeds
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Program.ProgramGroupingStyle
import com.calravel.rbm.data.Segment
import com.calravel.service.StationsCacheService
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.Serializable
import java.net.URL
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.datetime.LocalDate

/**
 * shows list of the sound pieces that are available as part of one "program", such as "Morning
 * Edition" or "Saturday And Sunday Weekend News"
 */
@AndroidEntryPoint
class ProgramDetailsActivity : Hilt_ProgramDetailsActivity() {

    /**
     * Set once in onCreate from the intent extra. loadSegments later overwrites its grouping style
     * with the style from each date-range response.
     */
    private lateinit var mProgram: Program
    /**
     * Segments of the current period. It is cleared and refilled in place, never replaced, so the
     * click listener built in initOnClickListener always sees the current contents.
     */
    private val mDisplayList: ArrayList<Segment> = ArrayList(35)
    // Filled on the io thread while the screen reads it: each reading goes over a snapshot
    private val mSegmentList: MutableList<Segment> = CopyOnWriteArrayList()
    private val mCurrentDate = Calendar.getInstance()

    /**
     * Inclusive first day of the period shown. It moves with the prev and next buttons and the
     * date picker.
     */
    private var mStartDate: LocalDate? = null
    /**
     * Inclusive last day of the period shown, derived from mStartDate by calculateLastDay.
     */
    private var mEndDate: LocalDate? = null
    private var mPrevDateButton: Button? = null
    private var mNextDateButton: Button? = null
    private var mCurrentDateView: TextView? = null
    var mListView: ListView? = null
    /**
     * True until the first successful load has been drawn. Only that first draw sets the click
     * listener, searches back to a non-empty period and picks the single or grouped layout.
     */
    private var mFirstPeriod = true
    private var mProgressBar: ProgressBar? = null
    private var mDatePanelView: View? = null
    private var mPlayAllItem: String? = null
    private var mProgramScreenMetricsBundle: ProgramScreenMetricsBundle? = null
    private val mDateSegments: MutableMap<Date?, List<Segment>> = Collections.synchronizedMap(HashMap())
    /**
     * Upper bound of the date range already requested from the service. initList starts it five
     * years ahead, so a first load only moves the lower bound.
     */
    private var mSegmentListEndDate: LocalDate? = null
    /**
     * Lower bound of the requested range. It starts equal to the upper bound, so the first load's
     * from date always replaces it.
     */
    private var mSegmentListStartDate: LocalDate? = null
    /**
     * Newest air date, recorded when no later period is found. It caps the date picker's max date.
     */
    private var lastSegmentAirDate: LocalDate? = null
    /**
     * Subscription of the load in flight. It is disposed before each new load and on stop.
     */
    private var currentRequest: Disposable? = null
    /**
     * Load action not yet finished. doOnTerminate clears it on success or error but not on
     * dispose, so a load cancelled by onStop can be rerun by onStart.
     */
    private var pendingAction: Action? = null

    /**
     * Treats a missing style as SEPARATE. Code that reads mProgram.groupingStyle directly sees
     * null instead, and its when branches fall to else.
     */
    private val groupingStyle: ProgramGroupingStyle
        get() = mProgram.groupingStyle ?: ProgramGroupingStyle.SEPARATE

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the activity is already finishing after super.onCreate, none of the view or load
        // setup runs.
        if (isFinishing) {
            return
        }

        val extras = intent.extras!!
        // Requires extras carrying a Program under SELECTED_PROGRAM, as start puts it.
        mProgram = extras[SELECTED_PROGRAM] as Program

        // The application must be a BaseApp or this cast throws. For any app other than App, a
        // bare FrameLayout is built whose views carry the same ids, so every later findViewById
        // lookup still resolves.
        if ((applicationContext as BaseApp) is App) {
            setContentView(R.layout.activity_program_details)
        } else {
            val layout = FrameLayout(this)
            layout.addView(ProgressBar(layout.context).apply {
                id = R.id.progress_bar
            })
            layout.addView(Button(layout.context).apply {
                id = R.id.button_prev_date
            })
            layout.addView(Button(layout.context).apply {
                id = R.id.button_next_date
            })
            layout.addView(TextView(layout.context).apply {
                id = R.id.program_date
            })
            layout.addView(View(layout.context).apply {
                id = R.id.date_panel
            })
            layout.addView(ListView(layout.context).apply {
                id = R.id.list
            })
            setContentView(layout)
        }
        // Show the Up button in the action bar.
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(false)
            it.title = mProgram.title
        }

        mProgramScreenMetricsBundle = intent.getBundleExtra(METRICS)?.let {
            ProgramScreenMetricsBundle(it)
        }

        mProgressBar = findViewById<View>(R.id.progress_bar) as ProgressBar
        // Must run before initList, because the first load's onLoadingStart enables or disables
        // the prev and next buttons through non-null asserts.
        initDatePanel()
        // The date picker reads mStartDate. initList sets it on the next line, before any tap can
        // arrive.
        mCurrentDateView!!.setOnClickListener { showDatePickerDialog() }
        initList()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.search, menu)

        val searchItem = menu.findItem(R.id.action_search)!!
        val actionView = searchItem.actionView
        val searchView = actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Filters the current adapter on each keystroke. The cast requires the adapter to
            // implement Filterable.
            override fun onQueryTextChange(newText: String): Boolean {
                listAdapter?.let {
                    (it as Filterable).filter.filter(newText)
                }
                return true
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    override fun onStart() {
        super.onStart()
        val action = pendingAction
        // Reruns only a load that was disposed before it finished. A completed request also
        // reports disposed, but its pendingAction has already been cleared.
        if (action != null && currentRequest?.isDisposed == true) {
            reloadWith(action)
        }
    }

    override fun onStop() {
        super.onStop()
        cancelCurrentRequest()
    }

    /**
     * Lower bound used when loading backward: the oldest loaded segment's date, moved back one
     * month (DAY, WEEK), four months (MONTH) or four years (YEAR), then snapped to its period
     * start. For example, an oldest segment on the 20th of a month in MONTH style gives the 1st of
     * the month four months earlier.
     */
    private fun startDateLimitForEarlierSegments(): LocalDate {
        val segments = mSegmentList
        // The list is sorted newest first, so last() is the oldest segment. It throws on an empty
        // list, and the grouping style must be non-null.
        val lastSegmentAirDate = segments.last().airDate!!
        var startDate = lastSegmentAirDate.toKotlinLocalDate()
        val groupingStyle = mProgram.groupingStyle!!
        startDate = when (groupingStyle) {
            ProgramGroupingStyle.DAY, ProgramGroupingStyle.WEEK -> startDate.minusMonths(1)
            ProgramGroupingStyle.MONTH -> startDate.minusMonths(4)
            ProgramGroupingStyle.YEAR -> startDate.minusYears(4)
            else -> startDate
        }
        return calculateFirstDayOfDate(startDate, groupingStyle)
    }

    private fun endDateLimitForLaterSegments(): LocalDate {
        return mSegmentListEndDate!!
    }

    private fun initList() {
        mListView = findViewById<View>(R.id.list) as ListView
        showProgress()
        mPlayAllItem = resources.getString(R.string.play_entire_show)
        // The first window is the period containing today. In SEPARATE style,
        // calculateFirstDayOfDate and calculateLastDay give one month ago through today.
        mStartDate = calculateFirstDayOfDate(LocalDate.now(), groupingStyle)
        mEndDate = calculateLastDay(mStartDate!!, groupingStyle)
        mSegmentListEndDate = LocalDate.now().plusYears(5)
        mSegmentListStartDate = mSegmentListEndDate
        // A direct feed with a usable URL is loaded once from that URL, and the date-range service
        // is skipped.
        if (mProgram.isDirectFeed) {
            val directFeedUrl = mProgram.directFeedUrl
            if (!directFeedUrl.isNullOrEmpty()) {
                reloadSegments(feedUrl = directFeedUrl)
                return
            }
        }
        // DAY, WEEK and MONTH fetch one extra month before the current period, so the first draw
        // can step back to an earlier non-empty period without another request.
        val start = when (mProgram.groupingStyle) {
            ProgramGroupingStyle.DAY,
            ProgramGroupingStyle.WEEK,
            ProgramGroupingStyle.MONTH -> mStartDate!!.minusMonths(1)
            else -> mStartDate!!
        }
        reloadSegments(startDate = start, endDate = mEndDate!!)
    }

    private fun reloadSegments(feedUrl: String) {
        reloadWith(
            action = {
                loadSegments(feedUrl)
            },
        )
    }

    private fun reloadSegments(
        startDate: LocalDate,
        endDate: LocalDate
    ) {
        reloadWith(
            action = {
                loadSegments(startDate, endDate)
            },
        )
    }

    /**
     * Runs the action off the main thread, and then calls updateScreen on the main thread only on
     * success. Errors are only logged. doFinally also runs on dispose, so progress is hidden and
     * navigation re-enabled even when a newer load cancels this one.
     */
    private fun reloadWith(action: Action) {
        cancelCurrentRequest()
        pendingAction = action
        currentRequest =
            Completable.fromAction(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onLoadingStart() }
                .doOnTerminate { pendingAction = null }
                .doFinally { onLoadingFinish() }
                .subscribe(
                    { updateScreen() },
                    { Log.e(TAG, "Failed to load segments", it) }
                )
    }

    private fun cancelCurrentRequest() {
        currentRequest?.let { currentRequest ->
            if (!currentRequest.isDisposed) {
                currentRequest.dispose()
            }
        }
    }

    /**
     * Merges feed segments, skipping any that equal one already present, and keeps the feed's
     * order. Unlike the date-range load, it neither sorts nor moves the loaded-range bounds.
     */
    private fun loadSegments(feedUrl: String) {
        val list = LiveFeeds.fetchNews(URL(feedUrl), null, 0, null, null)
        list?.forEach { segment ->
            segment.program = mProgram
            if (!mSegmentList.contains(segment)) {
                mSegmentList.add(segment)
            }
        }
    }

    /**
     * Runs on the io scheduler. It merges segments for from..to by id, so every segment needs a
     * non-null id. It then re-sorts the whole list newest first, with ties broken by ascending
     * position.
     */
    private fun loadSegments(from: LocalDate, to: LocalDate) {
        val stationsService: StationsCacheService = this.stationsService
        val programSegments = stationsService.getOnDemandProgramSegments(mProgram.id, from.toJavaUtilDate(), to.toJavaUtilDate())
        programSegments?.segments?.let { segments ->
            mProgram.groupingStyle = LangUtils.check(programSegments.groupingStyle, ProgramGroupingStyle.DAY)
            Log.i(TAG, "segments size: " + mProgram.segments.size)

            for (segment in segments) {
                segment.program = mProgram
                // add only not duplicates
                var isNotExist = true
                for (mSegment in mSegmentList) {
                    if (segment.id!! == mSegment.id!!) {
                        isNotExist = false
                        break
                    }
                }
                if (isNotExist) {
                    mSegmentList.add(segment)
                }
            }
            mSegmentList.sortWith(
                Ordering.from { o1: Segment?, o2: Segment? ->
                    compareByAirDate(o1, o2)
                }.compound { o1: Segment, o2: Segment ->
                    compareByPosition(
                        o1,
                        o2
                    )
                }
            )
        }
        // The loaded range is widened even when the response held no segments, so an empty range
        // counts as loaded and is not requested again by the range checks in fetchIfNeeded.
        if (to > mSegmentListEndDate!!) {
            mSegmentListEndDate = to
        }
        if (from < mSegmentListStartDate!!) {
            mSegmentListStartDate = from
        }
    }

    private fun updateScreen() {
        // mFirstPeriod is still true here on the first success only. updateListView clears it
        // after that first draw.
        if (mFirstPeriod) {
            initOnClickListener()
            mDateSegments.clear()
        }
        updateListView()
    }

    private fun onLoadingFinish() {
        hideProgress()
        setNavigationEnabled(true)
    }

    private fun onLoadingStart() {
        showProgress()
        setNavigationEnabled(false)
    }

    /**
     * Android calls a touch listener only for enabled views. Disabling the buttons during a load
     * therefore also stops onNavigationButtonTouched from issuing clicks.
     */
    private fun setNavigationEnabled(enabled: Boolean) {
        setEnableStateForButton(enabled, mPrevDateButton!!)
        setEnableStateForButton(enabled, mNextDateButton!!)
    }

    private fun hideProgress() {
        mProgressBar!!.visibility = View.GONE
    }

    private fun showProgress() {
        mProgressBar!!.visibility = View.VISIBLE
    }

    /**
     * Rebuilds mDisplayList from mSegmentList for the current window. DAY, MONTH and YEAR match
     * segments whose formatted air date equals the formatted start date. WEEK keeps air dates
     * inside mStartDate..mEndDate inclusive. SEPARATE keeps everything.
     */
    private fun createDisplayData() {
        mDisplayList.clear()
        val groupingStyle = this.groupingStyle
        when (groupingStyle) {
            ProgramGroupingStyle.DAY -> {
                val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")
                mDisplayList.addAll(findSegments(dateFormat, mStartDate!!))
            }
            ProgramGroupingStyle.WEEK -> {
                val segments: MutableList<Segment> = ArrayList()
                val sdf = SimpleDateFormat("yyyy MM dd HH:mm:ss")
                for (s in mSegmentList) {
                    val segmentAirDate = s.airDate!!
                    val localDate = segmentAirDate.toKotlinLocalDate()
                    if (!(mStartDate!! > localDate ||
                            mEndDate!! < localDate)
                    ) {
                        segments.add(s)
                    }
                }
                mDisplayList.addAll(segments)
            }
            ProgramGroupingStyle.MONTH -> {
                val dateFormat: DateFormat = SimpleDateFormat("MM yyyy")
                mDisplayList.addAll(findSegments(dateFormat, mStartDate!!))
            }
            ProgramGroupingStyle.YEAR -> {
                val dateFormat: DateFormat = SimpleDateFormat("yyyy")
                mDisplayList.addAll(findSegments(dateFormat, mStartDate!!))
            }
            else -> mDisplayList.addAll(mSegmentList)
        }
    }

    private fun findSegments(
        dateFormat: DateFormat,
        startDate: LocalDate
    ): List<Segment> {
        // Two dates fall in the same group exactly when their strings match. With "MM yyyy", for
        // example, any two days of the same month produce the same text.
        val currentGroup = dateFormat.format(startDate.toJavaUtilDate())
        val list: MutableList<Segment> = ArrayList()
        for (s in mSegmentList) {
            if (currentGroup == dateFormat.format(s.airDate)) {
                list.add(s)
            }
        }
        return list
    }

    private fun updateListView() {
        createDisplayData()
        if (mFirstPeriod) {
            // On the first draw, steps back one period at a time until the window holds a segment.
            // In SEPARATE style the display copies the whole list, so it is non-empty as soon as
            // the list is.
            while (LangUtils.isEmpty(mDisplayList) && LangUtils.isNotEmpty(mSegmentList)) {
                mStartDate = when (mProgram.groupingStyle) {
                    ProgramGroupingStyle.DAY -> mStartDate!!.minusDays(1)
                    ProgramGroupingStyle.WEEK -> mStartDate!!.minusWeeks(1)
                    ProgramGroupingStyle.MONTH -> mStartDate!!.minusMonths(1)
                    ProgramGroupingStyle.YEAR -> mStartDate!!.minusYears(1)
                    else -> mStartDate
                }
                mEndDate = calculateLastDay(mStartDate!!, groupingStyle)
                createDisplayData()
            }
            if (LangUtils.isNotEmpty(mDisplayList) && LangUtils.isNotEmpty(mSegmentList)) {
                // The flat SEPARATE list is set only here, on the first draw. Grouped styles are
                // redrawn below on every update.
                if (mProgram.groupingStyle == ProgramGroupingStyle.SEPARATE) {
                    mDatePanelView!!.visibility = View.GONE
                    showSingleSegments(mDisplayList)
                } else {
                    mDatePanelView!!.visibility = View.VISIBLE
                    showMultipleSegments(mDisplayList)
                }
            }
            mFirstPeriod = false
        }
        if (mProgram.groupingStyle != ProgramGroupingStyle.SEPARATE &&
            LangUtils.isNotEmpty(mDisplayList)
        ) {
            showCurrentSegments(mDisplayList)
        }
        // The fallback layout has no empty view, hence the safe call. The empty view shows only
        // when nothing at all has been loaded.
        findViewById<View>(R.id.empty)?.visibility =
            if (mDisplayList.isNotEmpty() || mSegmentList.isNotEmpty()) View.GONE else View.VISIBLE
    }

    private fun showSingleSegments(segs: List<Segment>) {
        mListView!!.adapter = ProgramSegmentAdapter(this, segs)
    }

    private fun showMultipleSegments(lastSegments: List<Segment>) {
        val view = findViewById<View>(R.id.date_panel)
        if (view is RelativeLayout) {
            view.visibility = View.VISIBLE
        } else if (view is LinearLayout) {
            view.visibility = View.VISIBLE
        }
        updateDateView()
        showCurrentSegments(lastSegments)
    }

    private fun initOnClickListener() {
        // The listener gets the live mDisplayList and the play-all label. showCurrentSegments puts
        // that label in the first row for DAY style.
        mListView!!.onItemClickListener = OnDemandPlaylistClickListener(
            mProgram,
            mDisplayList,
            mPlayAllItem!!,
            mProgramScreenMetricsBundle
        )
    }

    /**
     * Start of the period containing the date. WEEK uses the Monday that adjustDayOfWeekIso picks,
     * and SEPARATE goes one month back. The when has no else, so it covers all five styles.
     */
    private fun calculateFirstDayOfDate(
        date: LocalDate,
        groupingStyle: ProgramGroupingStyle
    ): LocalDate {
        return when (groupingStyle) {
            ProgramGroupingStyle.DAY -> date
            ProgramGroupingStyle.WEEK -> date.adjustDayOfWeekIso(DayOfWeek.MONDAY)
            ProgramGroupingStyle.MONTH -> date.adjustFirstDayOfMonth()
            ProgramGroupingStyle.YEAR -> date.adjustFirstDayOfYear()
            ProgramGroupingStyle.SEPARATE -> date.minusMonths(1)
        }
    }

    /**
     * End of the period starting at the date. WEEK uses the Sunday that adjustDayOfWeekIso picks,
     * and SEPARATE goes one month forward, giving a two-month window together with
     * calculateFirstDayOfDate.
     */
    private fun calculateLastDay(
        date: LocalDate,
        groupingStyle: ProgramGroupingStyle
    ): LocalDate {
        return when (groupingStyle) {
            ProgramGroupingStyle.DAY -> date
            ProgramGroupingStyle.WEEK -> date.adjustDayOfWeekIso(DayOfWeek.SUNDAY)
            ProgramGroupingStyle.MONTH -> date.adjustLastDayOfMonth()
            ProgramGroupingStyle.YEAR -> date.adjustLastDayOfYear()
            ProgramGroupingStyle.SEPARATE -> date.plusMonths(1)
        }
    }

    /**
     * Moves the window one period back. SEPARATE does not move. fetchIfNeeded then refills
     * mDisplayList from loaded data and may start a load. If the new period is empty, the window
     * jumps to the nearest earlier loaded segment, or back to where it was.
     */
    private fun prevButtonTapped() {
        val prevValue = mStartDate
        var nearestSegmentWithStartDate: Segment? = null
        when (mProgram.groupingStyle) {
            ProgramGroupingStyle.DAY -> mStartDate = mStartDate!!.minusDays(1)
            ProgramGroupingStyle.WEEK -> mStartDate = mStartDate!!.minusWeeks(1)
            ProgramGroupingStyle.MONTH -> mStartDate = mStartDate!!.minusMonths(1)
            ProgramGroupingStyle.YEAR -> mStartDate = mStartDate!!.minusYears(1)
            else -> {}
        }
        mEndDate = calculateLastDay(mStartDate!!, groupingStyle)
        val newData = fetchIfNeeded(forward = false)
        if (newData) {
            // A load has started but not finished, so only segments already held are searched for
            // the latest one strictly before the new start.
            if (LangUtils.isEmpty(mDisplayList)) {
                for (seg in mSegmentList) {
                    val airDate = seg.airDate!!
                    val segmentAirDate = airDate.toKotlinLocalDate()
                    if (mStartDate!! > segmentAirDate) {
                        if (nearestSegmentWithStartDate == null ||
                            segmentAirDate > nearestSegmentWithStartDate!!.airDate!!.toKotlinLocalDate()) {
                            nearestSegmentWithStartDate = seg
                        }
                    }
                }
                if (nearestSegmentWithStartDate != null) {
                    mStartDate = calculateFirstDayOfDate(nearestSegmentWithStartDate!!.airDate!!.toKotlinLocalDate(), groupingStyle)
                } else {
                    mStartDate = prevValue
                }
            }
        } else {
            if (LangUtils.isEmpty(mDisplayList)) {
                var prevNearestIndex = -1
                // With no load started, the list is newest first. The first segment airing on or
                // before the start is therefore the nearest earlier one, and the window snaps to
                // that segment's period.
                for (i in mSegmentList.indices) {
                    val segment = mSegmentList[i]
                    val segmentAirDate = segment.airDate!!.toKotlinLocalDate()
                    if (mStartDate!! >= segmentAirDate) {
                        prevNearestIndex = i
                        break
                    }
                }
                if (prevNearestIndex >= 0) {
                    val segmentWithStartDate = mSegmentList[prevNearestIndex]
                    mStartDate = segmentWithStartDate.airDate!!.toKotlinLocalDate()
                    mStartDate = calculateFirstDayOfDate(mStartDate!!, groupingStyle)
                    mEndDate = calculateLastDay(mStartDate!!, groupingStyle)
                } else {
                    mStartDate = prevValue
                }
            }
        }
        // The period shown ends with the start kept (a WEEK list takes what airs between the two)
        mEndDate = calculateLastDay(mStartDate!!, groupingStyle)
        createDisplayData()
        updateDateView()
        updateListView()
    }

    /**
     * Moves the window one period forward. If a load was started and the new period is still
     * empty, the window returns to the previous period, and the load's result is drawn later by
     * updateScreen.
     */
    private fun nextButtonTapped() {
        val prevValue = mStartDate
        when (groupingStyle) {
            ProgramGroupingStyle.DAY -> mStartDate = mStartDate!!.plusDays(1)
            ProgramGroupingStyle.WEEK -> mStartDate = mStartDate!!.plusWeeks(1)
            ProgramGroupingStyle.MONTH -> mStartDate = mStartDate!!.plusMonths(1)
            ProgramGroupingStyle.YEAR -> mStartDate = mStartDate!!.plusYears(1)
            else -> {}
        }
        mEndDate = calculateLastDay(mStartDate!!, groupingStyle)
        val newData = fetchIfNeeded(forward = true)
        if (newData) {
            if (LangUtils.isEmpty(mDisplayList)) {
                mStartDate = prevValue
                mEndDate = calculateLastDay(mStartDate!!, groupingStyle)
            }
        } else {
            if (LangUtils.isEmpty(mDisplayList)) {
                var nextNearestIndex = -1
                // Walking from the oldest end, the first segment airing on or after the start is
                // the nearest later one. The window snaps to its period.
                for (i in mSegmentList.indices.reversed()) {
                    val segment = mSegmentList[i]
                    val segmentAirDate = segment.airDate!!.toKotlinLocalDate()
                    if (mStartDate!! <= segmentAirDate) {
                        nextNearestIndex = i
                        break
                    }
                }
                if (nextNearestIndex >= 0) {
                    val segmentWithStartDate = mSegmentList[nextNearestIndex]
                    mStartDate = segmentWithStartDate.airDate!!.toKotlinLocalDate()
                    mStartDate = calculateFirstDayOfDate(mStartDate!!, groupingStyle)
                    mEndDate = calculateLastDay(mStartDate!!, groupingStyle)
                } else {
                    mStartDate = prevValue
                }
            }
        }
        updateDateView()
        updateListView()
    }

    /**
     * Both buttons start tinted with the inactive colour. Their clicks come only from performClick
     * in onNavigationButtonTouched, because that listener consumes every touch event.
     */
    private fun initDatePanel() {
        mPrevDateButton = findViewById<View>(R.id.button_prev_date) as Button
        mPrevDateButton!!.background.setColorFilter(
            resources.getColor(R.color.inactive_navigation_buttons),
            PorterDuff.Mode.MULTIPLY
        )
        mPrevDateButton!!.setOnTouchListener(onNavigationButtonTouched)
        mPrevDateButton!!.setOnClickListener { prevButtonTapped() }
        mNextDateButton = findViewById<View>(R.id.button_next_date) as Button
        mNextDateButton!!.background.setColorFilter(
            resources.getColor(R.color.inactive_navigation_buttons),
            PorterDuff.Mode.MULTIPLY
        )
        mNextDateButton!!.setOnTouchListener(onNavigationButtonTouched)
        mNextDateButton!!.setOnClickListener { nextButtonTapped() }
        mCurrentDateView = findViewById<View>(R.id.program_date) as TextView
        mDatePanelView = findViewById(R.id.date_panel)
    }

    /**
     * Tints a button active while pressed, restores the inactive tint on release and clicks it
     * then. Returning true consumes the events, so the button's own click handling never sees
     * them.
     */
    var onNavigationButtonTouched =
        View.OnTouchListener { touchedView: View, motionEvent: MotionEvent ->
            val b = touchedView as Button
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    b.background.setColorFilter(
                        resources.getColor(R.color.active_navigation_buttons),
                        PorterDuff.Mode.MULTIPLY
                    )
                }
                MotionEvent.ACTION_UP -> {
                    b.background.setColorFilter(
                        resources.getColor(R.color.inactive_navigation_buttons),
                        PorterDuff.Mode.MULTIPLY
                    )
                    touchedView.performClick()
                }
            }
            true
        }

    private fun setEnableStateForButton(
        enabled: Boolean,
        button: Button
    ) {
        // Enabled buttons get the inactive tint and disabled ones the disabled tint, both applied
        // with MULTIPLY over the background.
        button.isEnabled = enabled
        if (enabled) {
            button.background.setColorFilter(
                resources.getColor(R.color.inactive_navigation_buttons),
                PorterDuff.Mode.MULTIPLY
            )
        } else {
            button.background.setColorFilter(
                resources.getColor(R.color.disabled_navigation_buttons),
                PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /**
     * DAY puts the play-all label before the segments, so for that style each list row sits one
     * position after its segment in mDisplayList.
     */
    private fun showCurrentSegments(currentSegments: List<Segment>) {
        val arrayList = ArrayList<Any?>()
        if (mProgram.groupingStyle == ProgramGroupingStyle.DAY) {
            arrayList.add(mPlayAllItem)
        }
        arrayList.addAll(currentSegments)
        mListView!!.adapter = ProgramSegmentAdapter(
            this,
            arrayList
        )
    }

    private fun showDatePickerDialog() {
        val year = mStartDate!!.year
        // DatePickerDialog months count from zero, so one is subtracted here and added back in the
        // callback.
        val month = mStartDate!!.monthNumber - 1
        val day = mStartDate!!.dayOfMonth

        // Create a new instance of DatePickerDialog
        val dialog = DatePickerDialog(
            this,
            { _, newYear, newMonth, newDay ->
                // Do something with the date chosen by the user
                val newDate = LocalDate(newYear, newMonth + 1, newDay)
                mStartDate = calculateFirstDayOfDate(newDate, groupingStyle)
                // The end is computed from the picked date, not the snapped start. For WEEK this
                // still gives that week's Sunday.
                mEndDate = calculateLastDay(newDate, groupingStyle)
                var segmentForCurrentPeriod: Segment? = null
                for (seg in mSegmentList) {
                    val airDate = seg.airDate!!.toKotlinLocalDate()
                    if (airDate >= mStartDate!! && airDate <= mEndDate!!) {
                        segmentForCurrentPeriod = seg
                        break
                    }
                }
                // If loaded data already has a segment in the chosen period, that range is
                // requested again. Otherwise the window is set to the period of mEndDate, and
                // prevButtonTapped steps one period back from it and looks for the nearest earlier
                // segment.
                if (segmentForCurrentPeriod != null) {
                    updateDateView()
                    reloadSegments(
                        mStartDate!!,
                        mEndDate!!
                    )
                } else {
                    mStartDate =
                        calculateFirstDayOfDate(mEndDate!!, groupingStyle)
                    mEndDate = calculateLastDay(mStartDate!!, groupingStyle)
                    prevButtonTapped()
                }
            },
            year,
            month,
            day
        )
        dialog.hideButtons()
        dialog.submitOnSelect()
        dialog.show()

        lastSegmentAirDate?.let {
            val datePicker = dialog.datePicker
            val calendar = Calendar.getInstance()
            // Calendar months are zero-based too. The picker cannot go past the newest air date
            // once updateDateView has recorded it.
            calendar[it.year, it.monthNumber - 1] = it.dayOfMonth
            datePicker.maxDate = calendar.timeInMillis
        }
    }

    /**
     * Sets the period label and decides whether the buttons show. Next needs a segment airing
     * after the start and on or after the end. Prev needs a segment before the start, or an
     * earlier-loading limit that predates the loaded range.
     */
    private fun updateDateView() {
        val groupingStyle = mProgram.groupingStyle
        // WEEK labels read, for example, "Week of" followed by the Monday's "MMM d, yyyy".
        val prefix = if (groupingStyle == ProgramGroupingStyle.WEEK) "Week of " else ""
        val formatter: DateFormat = when (groupingStyle) {
            ProgramGroupingStyle.DAY -> SimpleDateFormat("EEEE MMM d, yyyy")
            ProgramGroupingStyle.MONTH -> SimpleDateFormat("MMMM yyyy")
            ProgramGroupingStyle.YEAR -> SimpleDateFormat("yyyy")
            else -> SimpleDateFormat("MMM d, yyyy")
        }
        mCurrentDateView?.text = prefix + formatter.format(mStartDate!!.toJavaUtilDate())
        if (mSegmentList.size > 0) {
            val endDate = mEndDate!!
            val startDate = mStartDate!!
            var secondPeriodFound = false
            for (s in mSegmentList.asReversed()) {
                val airDate = s.airDate!!.toKotlinLocalDate()
                if (startDate < airDate &&
                    endDate <= airDate
                ) {
                    secondPeriodFound = true
                    break
                }
            }
            if (!secondPeriodFound) {
                val date = endDateLimitForLaterSegments()
                secondPeriodFound = date > mSegmentListEndDate!!
            }
            mNextDateButton?.setVisibility(secondPeriodFound)
            if (!secondPeriodFound) {
                // No later period exists, so the newest air date becomes the date picker's upper
                // limit.
                val lastSegment: Segment = mSegmentList.maxBy {
                    it.airDate!!
                }
                lastSegmentAirDate = lastSegment.airDate!!.toKotlinLocalDate()
            }

            var rewindAvailable = false
            for (s in mSegmentList) {
                val airDate = s.airDate!!.toKotlinLocalDate()
                if (startDate > airDate) {
                    rewindAvailable = true
                    break
                }
            }
            if (!rewindAvailable) {
                val date = startDateLimitForEarlierSegments()
                // Even with nothing older loaded, Prev stays available when
                // startDateLimitForEarlierSegments reaches before the range already requested,
                // because another load could still find segments.
                rewindAvailable = date < mSegmentListStartDate!!
            }
            mPrevDateButton?.setVisibility(rewindAvailable)
        } else {
            mPrevDateButton?.visibility = View.INVISIBLE
            mNextDateButton?.visibility = View.INVISIBLE
        }
    }


    /**
     * Requires a non-empty mSegmentList. The loaded range is
     * mSegmentListStartDate..mSegmentListEndDate. Forward loads run from the window start to
     * endDateLimitForLaterSegments, and backward loads from startDateLimitForEarlierSegments to
     * the window end. It returns true when a load was started. That load runs asynchronously, so
     * the createDisplayData calls here see only segments already held.
     */
    private fun fetchIfNeeded(forward: Boolean): Boolean {
        var newDataFetched = false
        val startDate = if (forward) mStartDate!! else startDateLimitForEarlierSegments()
        val endDate = if (forward) endDateLimitForLaterSegments() else mEndDate!!
        // Newest first, so the last element is the earliest air date and index 0 is the latest.
        val first = mSegmentList[mSegmentList.size - 1].airDate!!
        val last = mSegmentList[0].airDate!!
        val firstDate = first.toKotlinLocalDate()
        val lastDate = last.toKotlinLocalDate()
        // The window reaches past both ends of the loaded range.
        if (mStartDate!! < mSegmentListStartDate!! &&
            mEndDate!! > mSegmentListEndDate!!) {
            reloadSegments(
                startDate,
                endDate
            )
            newDataFetched = true
            createDisplayData()
        } else if (mEndDate!! > mSegmentListEndDate!! &&
            mStartDate!! > mSegmentListStartDate!! &&
            mStartDate!! < mSegmentListEndDate!!) {
            reloadSegments(
                mSegmentListEndDate!!,
                endDate
            )
            newDataFetched = true
            createDisplayData()
        } else if (mStartDate == mSegmentListEndDate) {
            newDataFetched = true
            reloadSegments(
                mSegmentListEndDate!!,
                endDate
            )
            createDisplayData()
        } else {
            // The window starts before the loaded range and ends inside it. The request stops at
            // the loaded start.
            if (mStartDate!! < mSegmentListStartDate!! &&
                mEndDate!! >= mSegmentListStartDate!! &&
                mEndDate!! < mSegmentListEndDate!!) {
                newDataFetched = true
                reloadSegments(
                    startDate,
                    mSegmentListStartDate!!
                )
            } else if (mStartDate!! > mSegmentListEndDate!!) {
                newDataFetched = true
                reloadSegments(
                    mSegmentListEndDate!!,
                    endDate
                )
            } else if (mEndDate!! < mSegmentListStartDate!!) {
                newDataFetched = true
                reloadSegments(
                    startDate,
                    mSegmentListStartDate!!
                )
            } else if (mStartDate!! < firstDate &&
                mSegmentListStartDate!! > startDateLimitForEarlierSegments()) {
                reloadSegments(
                    startDate,
                    endDate
                )
                newDataFetched = true
            } else if (mEndDate!! > lastDate && mSegmentListEndDate!! < endDateLimitForLaterSegments()) {
                reloadSegments(
                    startDate,
                    endDate
                )
                newDataFetched = true
            }
            createDisplayData()
        }
        return newDataFetched
    }

    val listAdapter
        get() = mListView!!.adapter

    companion object {
        const val TAG = "ProgramDetailsActivity"
        private const val SELECTED_PROGRAM = "selectedProgram"
        private const val METRICS = "metrics"

        @JvmStatic
        fun start(
            ctx: Context,
            program: Program?,
            metricsBundle: ProgramScreenMetricsBundle?,
        ) {
            // The program is stored as Serializable and read back in onCreate with a cast to
            // Program. The metrics bundle is optional, and onCreate leaves
            // mProgramScreenMetricsBundle null without it.
            val intent = Intent(ctx, ProgramDetailsActivity::class.java).apply {
                putExtra(SELECTED_PROGRAM, program as Serializable?)
                if (metricsBundle != null) {
                    putExtra(METRICS, metricsBundle.bundle)
                }
            }
            ctx.startActivity(intent)
        }

        /**
         * Orders by ascending position. A null on either side compares as equal.
         */
        internal fun compareByPosition(
            o1: Segment?,
            o2: Segment?
        ): Int {
            return if (o1 != null && o2 != null) o1.position.compareTo(o2.position) else 0
        }

        /**
         * The arguments are swapped, so newer air dates sort first. The second segment's air date
         * must be non-null.
         */
        internal fun compareByAirDate(
            o1: Segment?,
            o2: Segment?
        ): Int {
            return if (o1 != null && o2 != null) o2.airDate!!.compareTo(o1.airDate) else 0
        }
    }
}
