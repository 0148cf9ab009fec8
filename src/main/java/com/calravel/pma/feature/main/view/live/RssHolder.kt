/*
 * Binds a live-feed list item that shows a list of segment infos in a RecyclerView, laid out as a
 * fit-width vertical grid, a horizontally scrolling grid or a news-river list. update passes the
 * item's RssGridState to AsyncExtra.refresh and either shows ready data at once or shows a
 * progress bar until onReceiveAsyncResult delivers data, which then fades the grid in. showGrid
 * builds the adapter, wires the chip filter, sizes the grid, picks orientation and span count,
 * then restarts timed autoscroll. Scroll position and chosen filter are written back into the
 * shared RssGridState so a rebind restores them, and a lifecycle callback stops autoscroll when
 * the hosting activity stops.
 */
package com.calravel.pma.feature.main.view.live

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Filter
import android.widget.Filterable
import androidx.core.view.get
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.calravel.App
import com.calravel.R
import com.calravel.async.AsyncExtra
import com.calravel.common.ktx.android.setDisplaying
import com.calravel.commons.android.app.BaseApp
import com.calravel.commons.android.app.DefaultActivityLifecycleCallbacks
import com.calravel.commons.android.util.Ui
import com.calravel.pma.common.android.widget.HorizontalChipFilterView
import com.calravel.databinding.ItemLiveRssBinding
import com.calravel.pma.feature.main.enitity.SegmentFeed
import com.calravel.pma.feature.main.interactor.DisplayFeatureResolver
import com.calravel.pma.feature.main.presentation.ListItem
import com.calravel.pma.feature.main.ui.ItemsPerPageIndicatorDecoration
import com.calravel.pma.feature.main.view.newsRiverItemDividerDecoration
import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.impl.TimeUtils
import kotlin.math.max
import kotlin.math.min

class RssHolder(parent: ViewGroup, holderContext: HolderContext?) :
    Holder(R.layout.item_live_rss, parent),
    AsyncExtra.Listener<SegmentFeed, RssGridState, RssHolder>, DefaultActivityLifecycleCallbacks {

    /**
     * State returned by the last AsyncExtra.refresh; the filter, scroll and async callbacks read
     * it with !!, so they must only fire after update has run once.
     */
    private var rssGridState: RssGridState? = null
    private val spaceItemDecoration: SpaceItemDecoration
    /**
     * Spacing between items in pixels, used both by SpaceItemDecoration and by the column count in
     * getColumns.
     */
    private val rssItemSpacingPx = Ui.dp2px(parent.context, 10f)

    /**
     * These flags record what is currently applied, so each decoration is added or removed at most
     * once and the extra padding is added only once, even though update runs on every rebind.
     */
    private var newsRiverListDividerAdded = false
    private var newsRiverRssDotsAdded = false
    private var scrollExtraLeftPaddingAdded = false
    private val itemsPerPageIndicatorDecoration = ItemsPerPageIndicatorDecoration()

    private val vb: ItemLiveRssBinding = ItemLiveRssBinding.bind(itemView)

    private val gridView: RecyclerView
    private val autoscroll = Autoscroll()

    private val snapHelper = LinearSnapHelper()
    private val context: Context
    private val newsRiverListDivider: DividerItemDecoration

    init {
        context = itemView.context
        newsRiverListDivider = newsRiverItemDividerDecoration(context)

        gridView = vb.newsGridView
        // Saves the first visible position and its offset into the state after scrolling, which
        // update reads back on the next bind.
        gridView.addOnScrollListener(ScrollListener())
        gridView.isVerticalScrollBarEnabled = false
        spaceItemDecoration = SpaceItemDecoration(rssItemSpacingPx)
        gridView.addItemDecoration(spaceItemDecoration)
    }

    /**
     * Shows the grid immediately when the state reports requestData and already holds data;
     * otherwise shows the progress bar and waits for onReceiveAsyncResult.
     */
    override fun update(item: ListItem<StationLayout>) {
        val layout = item.value
        // The item's extra must be an RssGridState, or the cast throws ClassCastException.
        val state = item.extra as RssGridState
        val requestData = state.requestData()
        // The refreshed state replaces the stored one, so later callbacks and showGrid act on the
        // state of the item now bound.
        rssGridState = AsyncExtra.refresh(rssGridState, state, this) as RssGridState
        val data = state.data
        if (requestData && data != null) {
            showGrid(layout, data)
            if (isRssButRiverDisplayStyle(layout) || layout.autoscrollDelay > 0) {
                snapHelper.attachToRecyclerView(null) // detach snapHelper from the previous recyclerView
                snapHelper.attachToRecyclerView(gridView)
            }

            // GridLayoutManager extends LinearLayoutManager, so this cast holds for the grid; it
            // restores the position and pixel offset saved by ScrollListener.
            val layoutManager = gridView.layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(state.position, state.scrollDx)
        } else {
            // Loading branch: the filter listeners are cleared so chip taps cannot reach a filter
            // that belonged to the previous adapter.
            if (requestData) {
                Log.w(TAG, "error providing rss", state.result?.exceptionOrNull())
            }
            vb.filter.visibility = View.GONE
            vb.filter.onCancelListener = null
            vb.filter.onItemSelectListener = null
            vb.progressBar.visibility = View.VISIBLE
            gridView.visibility = View.INVISIBLE
            gridView.adapter = null
            // A null list sizes the grid for zero items and leaves the layout manager untouched
            // until data arrives.
            updLayoutManager(layout, null)
        }

        // In the data branch the helper is already attached to gridView, so this repeat is a
        // no-op; in the loading branch it attaches the helper for later data.
        if (isRssButRiverDisplayStyle(layout) || layout.autoscrollDelay > 0) {
            snapHelper.attachToRecyclerView(gridView)
        }
    }

    /**
     * Only a successful result updates the view; a failure leaves the progress bar showing.
     */
    override fun onReceiveAsyncResult(state: RssGridState, result: Result<SegmentFeed>) {
        result.onSuccess {
            animatedUpdateWith(it)
        }
    }

    /**
     * Reacts only to the activity hosting this view, then unregisters so the callback added in
     * showGrid is not left behind.
     */
    override fun onActivityStopped(activity: Activity) {
        if (activity == context) {
            autoscroll.stop()
            (context as Activity).application.unregisterActivityLifecycleCallbacks(this)
        }
    }

    /**
     * Relies on rssGridState having been set by update, since the layout comes from the stored
     * state.
     */
    private fun animatedUpdateWith(data: SegmentFeed) {
        gridView.isFocusable = false
        val animation = AnimationUtils.loadAnimation(context, R.anim.fadein)
        animation.reset()
        gridView.startAnimation(animation)
        showGrid(rssGridState!!.stationLayout, data)
    }

    private fun showGrid(stationLayout: StationLayout, data: SegmentFeed) {
        // A fit-width news-river layout passes verticalCount as the count instead of the list
        // size, for example 3 rather than 10 for a ten-item feed with verticalCount 3.
        val rssNum = if (stationLayout.isFitWidth && isRssButRiverDisplayStyle(stationLayout))
            stationLayout.verticalCount else
            data.segmentShortInfos.size

        val rssList = data.segmentShortInfos
        val adapter = RssGridAdapter(gridView.context, stationLayout, rssList, rssNum)
        // The filter is applied first; its completion listener later resizes the grid to the
        // filtered count, overriding the height that updLayoutManager sets from the full list.
        updateFilter(stationLayout, data, adapter)
        updLayoutManager(stationLayout, rssList)
        gridView.adapter = adapter

        vb.progressBar.setDisplaying(false)
        gridView.setDisplaying(true)

        // Negative delays are clamped to zero before conversion, so a layout with a negative delay
        // gets no autoscroll.
        val timeoutSec = TimeUtils.seconds(max(stationLayout.autoscrollDelay, 0))

        // Stopping first removes any pending message, so only one autoscroll chain runs after
        // repeated binds.
        autoscroll.stop()
        //auto scroll does not work for fit-width layouts and for accessibility mode
        if (timeoutSec > 0 && !stationLayout.isFitWidth && !App.isAccessibilityWithTouchEnabled()) {
            autoscroll.start(timeoutSec)
            // Unregistering before registering keeps the callback registered once when showGrid
            // runs several times.
            val app = context.applicationContext as BaseApp
            app.unregisterActivityLifecycleCallbacks(this)
            (context.applicationContext as BaseApp).registerActivityLifecycleCallbacks(this)
        }
    }

    /**
     * filterPos holds either a non-negative index into criteriaList or a chip index stored as
     * -(index + 1); for example -1 means chip 0 and -3 means chip 2.
     */
    private fun updateFilter(stationLayout: StationLayout, feed: SegmentFeed, filterable: Filterable) {
        val criteriaList = DisplayFeatureResolver.getFilterCriteria(stationLayout, feed)
        // No criteria hides the filter and leaves the adapter unfiltered.
        val fail = criteriaList.isEmpty()
        vb.filter.setDisplaying(!fail)
        if (!fail) {
            vb.filter.items = criteriaList
            val filterPos = rssGridState!!.filterPos
            val textFilter = filterable.filter

            // Filter delivers its completion on the main thread with the filtered count, which
            // resizes the grid to fit the remaining items.
            val onFilterComplete = Filter.FilterListener {
                val displayWidthPixels = Ui.getDisplayWidthPixels(context)
                vb.newsGridView.layoutParams.height = resolveGridHeight(stationLayout, displayWidthPixels, it)
            }
            if (filterPos >= 0) {
                vb.filter.setChecked(filterPos, true) // display in view
                textFilter.filter(criteriaList[filterPos], onFilterComplete)
            } else {
                val negPos = -(filterPos + 1)
                vb.filter.setCheckedByChipIndex(negPos, true) // display in view
                val chipText = (vb.filter.chipGroup[negPos] as Chip).text!!
                // A chip text of "All" or an empty text filters with null, which the adapter's
                // filter receives as no filter text.
                textFilter.filter(if (chipText.isNotEmpty()) if (chipText == "All") null else chipText else null, onFilterComplete)
            }
            // A selection is stored in the non-negative form, as an index into the criteria.
            vb.filter.onItemSelectListener = HorizontalChipFilterView.OnItemSelectedListener { filterText, pos ->
                textFilter.filter(filterText, onFilterComplete)
                rssGridState!!.filterPos = pos
            }
            // Cancelling clears the filter and stores the "All" chip's index in negative form, so
            // a chip at index 2 becomes -3; first throws if no chip reads "All".
            vb.filter.onCancelListener = HorizontalChipFilterView.OnCancelListener {
                textFilter.filter(null, onFilterComplete)
                val state = rssGridState!!
                val pos = (0 until vb.filter.chipGroup.childCount).first {
                    (vb.filter.chipGroup[it] as Chip).text == "All"
                }
                state.filterPos = -pos - 1
            }
        }
    }

    /**
     * The divider appears only for fit-width news-river layouts; the page dots appear only for
     * scrolling news-river layouts without autoscroll and with more than one item.
     */
    private fun updLayoutManager(stationLayout: StationLayout, rssList: List<SegmentShortInfo>?) {
        val listSize = rssList?.size ?: 0
        if (!isRssButRiverDisplayStyle(stationLayout) || !stationLayout.isFitWidth) {
            if (newsRiverListDividerAdded) {
                gridView.removeItemDecoration(newsRiverListDivider)
                newsRiverListDividerAdded = false
            }
        } else {
            if (!newsRiverListDividerAdded) {
                gridView.addItemDecoration(newsRiverListDivider)
                newsRiverListDividerAdded = true
            }
        }

        if (!isRssButRiverDisplayStyle(stationLayout) ||
            stationLayout.isFitWidth || stationLayout.autoscrollDelay > 0 || listSize <= 1) {
            if (newsRiverRssDotsAdded) {
                gridView.removeItemDecoration(itemsPerPageIndicatorDecoration)
                newsRiverRssDotsAdded = false
            }
        } else {
            if (!newsRiverRssDotsAdded) {
                gridView.addItemDecoration(itemsPerPageIndicatorDecoration)
                newsRiverRssDotsAdded = true
            }
        }

        val displayWidthPixels = Ui.getDisplayWidthPixels(context)
        gridView.layoutParams.height = resolveGridHeight(stationLayout, displayWidthPixels, listSize) //change widget size according existed rss item

        // With no list only the height and decorations change; the layout manager keeps its
        // previous orientation and span count.
        if (rssList != null) {
            if (stationLayout.isFitWidth) {
                updLayoutManagerFitWidth(stationLayout, displayWidthPixels, rssList.size)
            } else {
                updLayoutManagerScroll(stationLayout)
            }
        }
    }

    /**
     * For non-river layouts the height is rows times item height plus 10 for each gap around and
     * between rows, plus the category strip; with 2 rows that is two item heights plus 3 gaps of
     * 10 passed through Ui.dp2px.
     */
    private fun resolveGridHeight(stationLayout: StationLayout, parentWidth: Int, itemCount: Int): Int {
        return if (isRssButRiverDisplayStyle(stationLayout)) {
            //height of news-river RSS widget will be defined by total height of its views
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            //height of fix-height or scroll-width RSS widget should be set manually
            var rowsNumber: Int = rowsNumber(stationLayout, parentWidth, itemCount)
            val categoryHeightPx = if (stationLayout.isShowCategoryName) Ui.dp2px(context, RSS_CATEGORY_HEIGHT) else 0
            (RssItem.resolveHeight(stationLayout, parentWidth) * rowsNumber) +
                Ui.dp2px(context, 10f * (rowsNumber + 1)) + categoryHeightPx //extra height for vertical space in-between and around
        }
    }

    /**
     * Fit-width grids use ceiling division capped at verticalCount: 7 items in 3 columns give 2 +
     * 1 = 3 rows, capped to 2 when verticalCount is 2; other layouts use verticalCount.
     */
    private fun rowsNumber(stationLayout: StationLayout, parentWidth: Int, itemCount: Int): Int {
        val rowsNumber: Int
        val maxRows = stationLayout.verticalCount
        if (stationLayout.isFitWidth && !isRssButRiverDisplayStyle(stationLayout)) {
            // Passing 0 as the item count skips the few-items clamp in getColumns, so a row count
            // comes from the full column count.
            val columns = getColumns(stationLayout, parentWidth, 0)
            var rowsTmp = itemCount / columns + (if (itemCount % columns != 0) 1 else 0)
            rowsTmp = min(maxRows, rowsTmp)
            rowsNumber = rowsTmp
        } else if (stationLayout.isFitWidth && isRssButRiverDisplayStyle(stationLayout)) {
            rowsNumber = itemCount // news river rss uses height="wrap_content", so 'rowsNumber' just set it greater then displayed items
        } else {
            rowsNumber = maxRows
        }
        return rowsNumber
    }

    /**
     * Vertical grid whose span count shrinks to the item count when there are fewer items than
     * columns.
     */
    private fun updLayoutManagerFitWidth(stationLayout: StationLayout, parentWidth: Int, size: Int) {
        //Disable scrollbar
        gridView.isHorizontalScrollBarEnabled = false
        val displayedSegmentsCount = getColumns(stationLayout, parentWidth, size)
        val lm = gridView.layoutManager as GridLayoutManager
        lm.reverseLayout = false
        lm.orientation = GridLayoutManager.VERTICAL
        lm.spanCount = displayedSegmentsCount // columns number
        spaceItemDecoration.space = itemSpaceFor(stationLayout)
    }

    /**
     * Horizontal grid where the span count is verticalCount, so that many rows scroll sideways
     * together.
     */
    private fun updLayoutManagerScroll(stationLayout: StationLayout) {
        val extraLeft = gridView.resources.getDimensionPixelSize(R.dimen.stationLayoutRssHorizontalGridPaddingLeftExtra)
        // The extra padding is added once per holder, so repeated scroll-layout updates keep the
        // same left padding.
        if (extraLeft != 0 && !scrollExtraLeftPaddingAdded) {
            increaseLeftPadding(gridView, extraLeft)
            scrollExtraLeftPaddingAdded = true
        }
        gridView.isHorizontalScrollBarEnabled = true
        val showSegmentsCount = stationLayout.verticalCount
        val lm = gridView.layoutManager as GridLayoutManager
        lm.reverseLayout = false
        lm.orientation = GridLayoutManager.HORIZONTAL
        lm.spanCount = showSegmentsCount
        spaceItemDecoration.space = itemSpaceFor(stationLayout)
    }

    /**
     * News-river items are laid out with no spacing between them.
     */
    private fun itemSpaceFor(stationLayout: StationLayout) =
        if (isRssButRiverDisplayStyle(stationLayout))
            0
        else
            rssItemSpacingPx

    /**
     * Calculates columns count depending on 'fit_width' option and current display size
     */
    private fun getColumns(stationLayout: StationLayout, parentWidth: Int, itemCount: Int): Int {
        // Columns are (width - spacing) / (item width + spacing), truncated: width 1080, spacing
        // 30 and item width 300 give 1050 / 330, so 3 columns; with 2 items the result drops to 2,
        // and any result below 1 becomes 1.
        val fixedColumn: Float?
        val displayStyle = stationLayout.displayStyle
        when {
            isRssButRiverDisplayStyle(stationLayout) -> {
                fixedColumn = null
            }
            else -> fixedColumn = RssItem.resolveWidthForFixedSize(displayStyle)
        }
        val columns = when {
            displayStyle.isFitWidth || fixedColumn == null -> 1
            else -> ((parentWidth - rssItemSpacingPx) / ((fixedColumn) + rssItemSpacingPx)).toInt() // -10dp - space with ListView item, item margins
        }
        return when {
            1 <= itemCount && itemCount < columns -> itemCount // if there are less rss-s, than grid columns, let columnsNum equal actual count
            columns < 1 -> 1 // if grid can be smaller then 1 column return 1 column layout
            else -> columns
        }
    }

    private fun isRssButRiverDisplayStyle(stationLayout: StationLayout) = stationLayout.displayStyle.displayStyle.size.isForNewsRiver

    /**
     * Runs on every scroll state change; if the grid has no children nothing is saved.
     */
    private inner class ScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val position = layoutManager.findFirstVisibleItemPosition()
            val gridItemView = layoutManager.getChildAt(0) ?: return
            val scrollDx = gridItemView.left
            val state = rssGridState!!
            state.scrollDx = scrollDx
            state.position = position
        }
    }

    /**
     * Repeats itself by re-sending its own message; arg1 carries the delay so every repeat uses
     * the same interval, and the stopped flag drops any message that was already queued.
     */
    private inner class Autoscroll : Handler() {

        private val MSG_AUTOSCROLL = 1

        private var stopped = true

        fun start(delayMillis: Long) {
            stopped = false
            // The delay is narrowed to Int for arg1, so the repeat interval comes from that
            // narrowed value.
            val msg = obtainMessage(MSG_AUTOSCROLL, delayMillis.toInt(), 0)
            this.sendMessageDelayed(msg, delayMillis)
        }

        fun stop() {
            stopped = true
            removeMessages(MSG_AUTOSCROLL)
        }

        override fun handleMessage(msg: Message) {
            if(stopped) return
            when (msg.what) {
                MSG_AUTOSCROLL -> {
                    scrollSegments()

                    // A copy is sent because the Looper recycles the delivered message after
                    // handleMessage returns.
                    val autoscrollMessage = Message.obtain(msg)

                    this.sendMessageDelayed(autoscrollMessage, msg.arg1.toLong())
                }
            }
        }

        /**
         * Scrolling is posted so it uses the grid's current layout; at the right end it jumps back
         * to position 0.
         */
        private fun scrollSegments() {
            if (vb == null) {
                return
            }
            val gridView = vb.newsGridView
            gridView.post {
                val dist = getDistance(gridView)
                if (dist == 0) return@post
                if (gridView.canScrollHorizontally(1)) {
                    gridView.smoothScrollBy(dist, 0)
                } else {
                    gridView.smoothScrollToPosition(0)
                }
            }
        }

        /**
         * Returns how far to scroll so the next item's center reaches the grid's center: width
         * 1000, item 300, spacing 30 and first child x -50 give step 330, x 280, modX 220 and dist
         * -70, which becomes 260 and centers the item after the nearly centered one.
         */
        private fun getDistance(gridView: RecyclerView): Int {
            val coveredWidth = gridView.width

            val childAt = gridView.getChildAt(0) ?: return 0

            val scrolledItemWidth = childAt.width
            val scrolledItemLayoutParams = childAt.layoutParams as RecyclerView.LayoutParams
            val spaceBetween = scrolledItemWidth + getHorizontalMargin(scrolledItemLayoutParams) + spaceItemDecoration.space
            val x = childAt.x + spaceBetween
            val modX = (coveredWidth / 2f - x) % spaceBetween
            val dist = (scrolledItemWidth / 2f - modX).toInt()
            // A non-positive distance would move backward or stay put, so one step is added to
            // keep autoscroll moving forward.
            return if (dist <= 0) dist + spaceBetween else dist
        }

        private fun getHorizontalMargin(params: ViewGroup.MarginLayoutParams): Int =
            params.leftMargin + params.rightMargin
    }

    /////////////////////////////////  STATIC FUNCTIONS ///////////////////////////////////////

    companion object {

        const val TAG = "RssHolder"
        /**
         * Height in dp of the category name strip, added to the grid height when the layout shows
         * category names.
         */
        const val RSS_CATEGORY_HEIGHT = 20f

        /**
         * Adds to the current left padding and keeps the other three sides as they are.
         */
        internal fun increaseLeftPadding(view: View, extraLeft: Int) {
            view.setPadding(view.paddingLeft + extraLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
        }
    }
}
