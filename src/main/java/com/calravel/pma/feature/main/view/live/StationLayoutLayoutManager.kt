/*
 * Measures the rows of a vertical list, treating WebViews whose height is MATCH_PARENT as html
 * layouts. During a layout pass, an html layout gets a minimum height. It grows to fill the list
 * when the cached heights of the earlier rows, its minimum height and the heights of the later
 * rows stay within the list height. onLayoutChildren keeps recycler and state only while the base
 * layout runs, and measureChildWithMargins uses that to tell a layout pass from other measuring.
 * Every measured size is cached by layout position, so html rows measured outside a pass can reuse
 * their last in-pass size.
 */
package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calravel.commons.android.util.Ui

/**
 * Measures dhtml station layouts (web views with match-parent height) to at least a minimum
 * height, and expands them so the list is filled when the items after them don't fill it.
 * Measured sizes are cached per layout position so they can be reused outside a layout pass.
 */

class StationLayoutLayoutManager(context: Context) : LinearLayoutManager(context) {
    /**
     * These two fields are non-null only inside onLayoutChildren. They let later measurement
     * requests take the outside-a-pass branch.
     */
    private var recycler: RecyclerView.Recycler? = null
    private var state: RecyclerView.State? = null

    override fun onLayoutChildren(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ) {
        this.recycler = recycler
        this.state = state
        super.onLayoutChildren(recycler, state)
        this.recycler = null
        this.state = null
    }

    /**
     * Holds raw measuredWidthAndState and measuredHeightAndState values, including state bits. A
     * later measurement of the same position overwrites its entry.
     */
    private val measuredSizeSpecCache: MutableMap<Int, MeasuredSize> = mutableMapOf()

    override fun measureChildWithMargins(child: View, widthUsed: Int, heightUsed: Int) {
        val recycler = recycler
        val state = state
        val p = child.recyclerViewLayoutParams
        val position = p.viewLayoutPosition
        val isHtml = (child is WebView && child.layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT)
        // Outside a layout pass, a web view reuses the size cached for its position during an
        // earlier pass, or is measured to its minimum height when none was cached.
        if (recycler == null || state == null) {
            if (isHtml) {
                // outside a layout pass, reuse the size measured during the last one
                measuredSizeSpecCache[position]?.let {
                    child.measure(
                        View.MeasureSpec.makeMeasureSpec(it.widthSpec.size, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(it.heightSpec.size, View.MeasureSpec.EXACTLY)
                    )
                } ?: run {
                    // The base measure only supplies a width. This result is not cached, so each
                    // call measures again until a layout pass stores a size.
                    super.measureChildWithMargins(child, widthUsed, heightUsed)
                    child.measure(
                        View.MeasureSpec.makeMeasureSpec(child.measuredWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(getHtmlMinHeight(child), View.MeasureSpec.EXACTLY)
                    )
                }
            } else {
                super.measureChildWithMargins(child, widthUsed, heightUsed)
                // Non-html rows are cached even outside a pass. That lets a later in-pass html
                // measurement count their heights.
                measuredSizeSpecCache[position] = child.measuredSize()
            }
        } else {
            if (isHtml) {
                child.measureHtmlStationLayoutWithMargin(widthUsed, heightUsed, state, recycler)
            } else {
                super.measureChildWithMargins(child, widthUsed, heightUsed)
            }
            // Cached after every in-pass measurement of either kind. The loop in
            // measureHtmlStationLayoutWithMargin relies on these entries.
            measuredSizeSpecCache[position] = child.measuredSize()
        }
    }

    private fun View.measureHtmlStationLayoutWithMargin(
        widthUsed: Int,
        heightUsed: Int,
        state: RecyclerView.State,
        recycler: RecyclerView.Recycler
    ) {
        val manager = this@StationLayoutLayoutManager
        val decor = getItemDecorInsetsForChild(this)

        val lp = recyclerViewLayoutParams

        // The width comes from the usual child-spec rules with padding, margins and decor insets.
        // The height ignores lp.height and is chosen below.
        val widthSpec = getChildMeasureSpec(
            manager.width,
            widthMode,
            widthUsed + decor.left + decor.right + manager.paddingLeft + manager.paddingRight
                + lp.leftMargin + lp.rightMargin,
            lp.width,
            canScrollHorizontally()
        )
        val position = lp.viewLayoutPosition

        // Adds the cached heights of all earlier positions. Positions with no entry count as 0,
        // and margins and decorations are not included.
        var measuredHeightsAndMinOfPreviousItems = 0
        for (p in 0 until position) {
            measuredSizeSpecCache[p]?.heightSpec?.size?.let { h ->
                measuredHeightsAndMinOfPreviousItems += h
            }
        }
        val htmlMinHeight = getHtmlMinHeight(this)
        measuredHeightsAndMinOfPreviousItems += htmlMinHeight
        // Example: the list is 1000 high, earlier rows total 300 and the minimum is 200, so the
        // sum is 500. The two later rows add 150 and 200, giving 850. The items run out without
        // the sum passing 1000, so expand is true. A sum exactly equal to the height still counts
        // as fitting.
        var expand = if (measuredHeightsAndMinOfPreviousItems < manager.height) {
            var allItemsFit = false
            var pos = position + 1
            while (pos <= state.itemCount - 1 && !allItemsFit) {
                val mss = measuredSizeSpecCache[pos]
                    ?: recycler.getViewForPosition(pos).let {
                        super@StationLayoutLayoutManager.measureChildWithMargins(it, widthUsed, heightUsed)
                        it.measuredSize().also { mss -> measuredSizeSpecCache[pos] = mss }
                    }
                measuredHeightsAndMinOfPreviousItems += mss.heightSpec.size
                allItemsFit = measuredHeightsAndMinOfPreviousItems > manager.height
                ++pos
            }
            !allItemsFit
        } else {
            false
        }
        // Continuing the example: 200 + (1000 − 850) = 350. The rows then total exactly 1000.
        val newHeight = if (expand) (htmlMinHeight + (manager.height - measuredHeightsAndMinOfPreviousItems)) else htmlMinHeight
        @Suppress("NAME_SHADOWING") val heightSpec: Int = View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY)
        measure(widthSpec, heightSpec)
    }

    /**
     * One Rect is reused for every call. The result of getItemDecorInsetsForChild must be read
     * before the next call overwrites it.
     */
    private val cacheObjectDecorInsets = Rect()

    private fun getItemDecorInsetsForChild(child: View): Rect {
        calculateItemDecorationsForChild(child, cacheObjectDecorInsets)
        return cacheObjectDecorInsets
    }

    private fun View.measuredSize(): MeasuredSize {
        return MeasuredSize(
            MeasuredSpec(measuredWidthAndState),
            MeasuredSpec(measuredHeightAndState)
        )
    }

    /**
     * Wraps a raw measured value. size keeps the bits under MEASURED_SIZE_MASK, and state keeps
     * the remaining flag bits.
     */
    @JvmInline
    value class MeasuredSpec(
        val value: Int
    ) {
        val size: Int
            get() {
                return value and View.MEASURED_SIZE_MASK
            }

        val state: Int get() = (value and View.MEASURED_SIZE_MASK.inv())
    }

    data class MeasuredSize @Suppress("ConvertSecondaryConstructorToPrimary") constructor(
        val widthSpec: MeasuredSpec,
        val heightSpec: MeasuredSpec
    )

    companion object {
        private const val TAG = "SlLayoutManager"
        private const val HTML_STATION_LAYOUT_MIN_HEIGHT_DP = 124f

        /**
         * The cast throws ClassCastException if the view's layoutParams are not
         * RecyclerView.LayoutParams.
         */
        internal val View.recyclerViewLayoutParams: RecyclerView.LayoutParams
            get() = layoutParams as RecyclerView.LayoutParams

        /**
         * The minimum html height is computed by Ui.dp2px from HTML_STATION_LAYOUT_MIN_HEIGHT_DP
         * using the view's context. It is used both inside and outside a layout pass.
         */
        internal fun getHtmlMinHeight(view: View): Int {
            return Ui.dp2px(view.context, HTML_STATION_LAYOUT_MIN_HEIGHT_DP)
        }
    }
}
