/*
 * A horizontally scrolling strip of station tabs. Each tab is one screen width divided by the
 * tabs-per-page count. setDataAdapter installs the data and an off-screen ViewPager whose
 * IndicatorAdapter only supplies a page count to the CirclePageIndicator. notifyDataSetChanged
 * rebuilds every tab and separator and then re-selects through setCurrentItem, which restyles the
 * tabs and posts a centering scroll. Each scroll updates the indicator page and restarts a
 * five-second timer that scrolls the selected tab back into the centre.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.calravel.R
import com.calravel.commons.extension.androidx.core.getColorCompat
import com.calravel.commons.lang.MathUtils
import com.calravel.commons.lang.Rational
import com.calravel.pma._refactoring.Dependencies
import com.calravel.pma.common.android.widget.CirclePageIndicator
import com.calravel.pma.feature.main.data.ConfigurationProvider
import com.calravel.rbm.impl.TimeUtils
import com.calravel.utils.DrawableCache
import com.calravel.utils.UiUtils
import com.calravel.utils.UrlUtils
import java.util.ArrayList
import java.util.Locale
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

/**
 * Extra space can be shared by the weighted tabs only when the width spec is EXACTLY, because
 * onMeasure turns on fillViewport in that case.
 */
class PagedTabsView @JvmOverloads constructor(
    context: Context,
    attrs : AttributeSet? = null,
    defStyleAttr : Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr), ViewTreeObserver.OnScrollChangedListener {

    companion object {
        private val AUTOSCROLL_TIME = TimeUtils.seconds(5)
        private val UPDATE_DATA_TIME = TimeUtils.seconds(3)
        private const val PRESUMPTIVE_AVERAGE_MAXIMUM_NUMBER_OF_TABS = 6
        private const val NO_ITEM_SELECTED = -1
        private const val TAG = "PagedTabsView"
    }
    /**
     * Return true to consume the click; false lets the tab strip switch to the clicked tab itself.
     */
    interface OnTabClickListener {
        fun onTabClick(position: Int) : Boolean
    }
    interface OnTabSelectListener {
        fun onTabSelect(position: Int)
    }

    private val autoscrollRunnable: Runnable
    /**
     * Holds only tab views, never separators, so an index here matches the adapter position even
     * though tabLayout's children interleave separators.
     */
    private val tabViews: MutableList<View>
    private val tabLayout: IcsLinearLayout
    private val handler: Handler
    private val cfgProvider: ConfigurationProvider
    private var indicatorAdapter: IndicatorAdapter? = null
    private var adapter: TabPageAdapter? = null
    /**
     * -1 means no tab is selected; setCurrentItem clamps every other value into 0..tabCount-1.
     */
    var selectedTabIndex = 0
    private var pageIndicator: CirclePageIndicator? = null
    private val enabledSeparator: Boolean
    private var displayWidthPx = 0
    private var maxScrollLength = 0
    /**
     * The pending centering scroll. It is kept in a field so a newer request, or detaching from
     * the window, can cancel it.
     */
    private var tabSelector: Runnable? = null
    var onTabClickListener: OnTabClickListener? = null
    var onTabSelectListener: OnTabSelectListener? = null

    fun setDataAdapter(
        adapter: TabPageAdapter?,
        pageIndicator: CirclePageIndicator?
    ) {
        this.pageIndicator = pageIndicator
        this.adapter = adapter

        indicatorAdapter = IndicatorAdapter()
        val pager = ViewPager(context)
        pager.adapter = indicatorAdapter
        pageIndicator?.apply {
            // Swallows every touch so the user cannot move the indicator; it only follows
            // scrolling.
            setOnTouchListener { _: View?, _: MotionEvent? -> true }
            setViewPager(pager)
        }
        notifyDataSetChanged()
    }

    fun notifyDataSetChanged() {
        tabLayout.removeAllViews()
        tabViews.clear()
        // Until setDataAdapter has run, the strip stays empty after the views are cleared above.
        adapter ?: return
        indicatorAdapter ?: return
        // With an empty adapter, last is -1, so no tabs are added and selection falls to -1 below.
        val last = adapter!!.count - 1
        for (i in 0..last) {
            addTab(i)
            if (enabledSeparator && i != last) {
                addSeparator()
            }
        }
        // Keeps the selection valid when the data shrank. Example: index 6 with 4 items becomes 3.
        if (selectedTabIndex > last) {
            selectedTabIndex = last
        }
        setCurrentItem(selectedTabIndex)
        requestLayout()
        // Re-queries getCount, which also recomputes the indicator's visibility.
        indicatorAdapter!!.notifyDataSetChanged()
    }

    private val tabCount: Int get() = tabViews.size

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val lockedExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
        isFillViewport = lockedExpanded
        val oldWidth = measuredWidth
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val newWidth = measuredWidth
        // Re-centering is needed only when an exact width actually changed, for example on
        // rotation; wrap-content passes skip it.
        val changedWidth = lockedExpanded && oldWidth != newWidth
        if (changedWidth && tabCount > 0) {
            setCurrentItem(selectedTabIndex)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A centering scroll removed on detach is posted again here so it still runs once
        // attached.
        if (tabSelector != null) {
            post(tabSelector)
        }
        viewTreeObserver.addOnScrollChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (tabSelector != null) {
            removeCallbacks(tabSelector)
        }
        viewTreeObserver.removeOnScrollChangedListener(this)
    }

    fun setCurrentItem(selectedItemIndex: Int) {
        val tabCount = tabCount
        // An out-of-range index is only logged; the clamp below still applies it. Example: 7 with
        // 5 tabs selects 4, and -2 selects -1.
        if (selectedItemIndex < -1 ||
            selectedItemIndex >= tabCount) {
            Log.e(TAG, "There are no such view with such index:" +
                    "$selectedItemIndex; size: $tabCount")
        }
        selectedTabIndex = MathUtils.clamp(selectedItemIndex, -1, tabCount - 1)
        run {
            var i = 0
            while (i < tabCount) {
                updateTabView(i)
                i++
            }
        }
        scrollToTab(selectedTabIndex)
        if (pageIndicator != null) {
            validatePageIndicatorScrollParameters()
        }
    }

    private fun updateTabView(pos: Int) {
        adapter ?: return
        val tabView = getTabView(pos)
        // The cast requires the adapter to be a StreamPickerAdapter and throws otherwise. Colours
        // come from the station's configuration, looked up by station id.
        val station = (adapter as StreamPickerAdapter).get(pos)
        tabView.contentDescription = station.name
        val iconView = tabView.requireViewById<ImageView>(R.id.image)
        val textView = tabView.requireViewById<TextView>(R.id.textView)
        val selected = pos == selectedTabIndex
        tabView.isSelected = selected
        textView.isSelected = selected
        val appearance = cfgProvider.getConfigurationForStation(station.id)
        val normal = appearance.stream_picker_background_normal
        val selectedBgColor = appearance.stream_picker_background_selected
        tabView.setBackgroundColor(if (selected) selectedBgColor else normal)
        val imageUrl = if (selected) {
            adapter!!.getActiveIcon(pos)
        } else {
            adapter!!.getInactiveIcon(pos)
        }
        if (imageUrl != null) {
            val name = UrlUtils.getImageName(imageUrl)
            // The image name from the URL is lowercased and looked up as a bundled drawable. A
            // result of 0 means there is none, so the bitmap is fetched through DrawableCache and
            // set when its callback fires.
            var drawableResourceId = resources.getIdentifier(name.lowercase(Locale.getDefault()), "drawable", context.packageName)
            if (drawableResourceId == 0) {
                DrawableCache.fetchDrawble(imageUrl) { imageView: Bitmap? -> iconView.setImageBitmap(imageView) }
            } else {
                iconView.setImageResource(drawableResourceId)
            }
        }
    }

    private fun getTabView(i: Int): View {
        return tabViews[i]
    }



    private fun validatePageIndicatorScrollParameters() {
        // childCount includes separator views, and each child is counted at the tab width.
        val numTabs = tabLayout.childCount
        val tabViewBasicWidth = calcTabWidth().toInt()
        val tabLayoutFullWidth = numTabs * tabViewBasicWidth
        displayWidthPx = resources.displayMetrics.widthPixels
        // Example: a 1080 px display with 10 children of 270 px gives 2700, so maxScrollLength is
        // 1620.
        maxScrollLength = abs((displayWidthPx - tabLayoutFullWidth).toDouble()).toInt()
    }

    // The indicator page advances only once the scroll offset has passed the first tab width
    private fun validatePageIndicator(l: Int) {
        pageIndicator ?: return
        val displayWidthPx = displayWidthPx
        if (pageIndicator!!.visibility == VISIBLE) {
            val pageWidth = displayWidthPx.toDouble()
            // Example: 1080 px with 4 tabs per page gives 270. At l=300, pos is 30 and the page is
            // ceil(30/1080)=1; at l=200, pos is 0, so the page is 0.
            val tabViewBasicWidth = pageWidth / tabsPerPage
            val pos = max(l - tabViewBasicWidth, 0.0)
            val step = ceil(pos / pageWidth).toInt()
            pageIndicator!!.setCurrentItem(step)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        validatePageIndicator(l)
        super.onScrollChanged(l, t, oldl, oldt)
    }

    /**
     * Called for every scroll in the view tree. Each call restarts the countdown, so the snap back
     * to the selected tab runs only after five seconds without scrolling.
     */
    override fun onScrollChanged() {
        handler.removeCallbacks(autoscrollRunnable)
        handler.postDelayed(autoscrollRunnable, AUTOSCROLL_TIME)
    }

    private fun scrollToTab(position: Int) {
        // No scroll is made when nothing is selected.
        if (position == NO_ITEM_SELECTED) {
            return
        }
        val tabView = getTabView(position)
        if (tabSelector != null) {
            removeCallbacks(tabSelector)
        }
        // The scroll is posted rather than run at once so that tabView.left and width have their
        // laid-out values. Example: left 810, tab 270, view 1080 gives 810-405=405, which centres
        // the tab.
        tabSelector = Runnable {
            smoothScrollTo(tabView.left - (width - tabView.width) / 2, 0)
            tabSelector = null
        }
        post(tabSelector)
    }

    private fun addTab(index: Int) {

        adapter ?: return
        val title = adapter!!.getPageTitle(index)
        val view = inflate(context, R.layout.stream_picker_view, null)
        view.isFocusable = true
        // The external click listener gets the first say; switching happens only if it returns
        // false.
        view.setOnClickListener {
            if (!performUserClick(index)) {
                switchTab(index)
            }
        }
        val textView = view.requireViewById<TextView>(R.id.textView)
        val iconView = view.requireViewById<ImageView>(R.id.image)

        // A tab shows either its title or its icon, never both.
        if (title != null) {
            textView.text = title.toString()
            textView.visibility = VISIBLE
            iconView.visibility = GONE
        } else {
            textView.visibility = GONE
            iconView.visibility = VISIBLE
        }
        val tabViewBasicWidth = calcTabWidth().toInt()
        // Weight 1 lets tabs grow evenly when fillViewport stretches the layout beyond the summed
        // tab widths.
        tabLayout.addView(view, LinearLayout.LayoutParams(tabViewBasicWidth, LayoutParams.MATCH_PARENT, 1f))
        tabViews.add(view)
    }

    private fun addSeparator() {
        val separatorColor = context
            .getColorCompat(R.color.stream_tab_divider)
        val separatorWidth = resources
            .getDimensionPixelSize(R.dimen.streamTabSeparatorWidth)
        val separatorMargin = resources
            .getDimensionPixelSize(R.dimen.streamTabSeparatorTobBottomMarging)
        val separatorView = View(context)
        separatorView.setBackgroundColor(separatorColor)
        // Separators are thin full-height views, inset at top and bottom by the same margin.
        val sepLp = LinearLayout.LayoutParams(separatorWidth, LayoutParams.MATCH_PARENT)
        sepLp.topMargin = separatorMargin
        sepLp.bottomMargin = separatorMargin
        separatorView.layoutParams = sepLp
        tabLayout.addView(separatorView)
    }

    private fun calcTabWidth(): Rational {
        val metrics = resources.displayMetrics
        // Example: a 1080 px screen with 4 tabs per page gives 270 px per tab; callers truncate it
        // with toInt.
        return Rational(metrics.widthPixels, tabsPerPage)
    }

    private val tabsPerPage: Int
        get() {
            val res = resources
            val config = res.configuration
            val isPortraitOrientation = config.orientation == Configuration.ORIENTATION_PORTRAIT
            var id: Int
            // Tablets pick a count by orientation; phones use one count for both orientations.
            id = if (res.getBoolean(R.bool.isTablet)) {
                if (isPortraitOrientation) {
                    R.integer.tabletPortraitNumberOfPickerItems
                } else {
                    R.integer.tabletLandscapeNumberOfPickerItems
                }
            } else {
                R.integer.phoneNumberOfPickerItems
            }
            return res.getInteger(id)
        }

    private fun switchTab(newSelected: Int) {
        // Re-clicking the selected tab neither re-scrolls nor notifies onTabSelectListener.
        if (selectedTabIndex == newSelected) {
            return
        }
        setCurrentItem(newSelected)
        onTabSelectListener?.onTabSelect(newSelected)
    }

    private fun performUserClick(position: Int) : Boolean {
        return onTabClickListener?.onTabClick(position) ?: false
    }

    private fun checkEmptinessAndLogTrace(): Boolean {
        return tabViews.isEmpty()
    }

    private inner class IndicatorAdapter : PagerAdapter() {
        /**
         * Page count is the ceiling of total tab width over display width. Example: 10 tabs of
         * 1080/4 on 1080 px give 2700/1080 = 2.5, so 3 pages. The indicator is shown only for more
         * than one page when showStreamPickerIndicator is true.
         */
        override fun getCount(): Int {
            adapter ?: return 0
            val displayWidthPx = UiUtils.getDisplayWidthPx(context).toInt()
            val basicTabWidth = calcTabWidth()
            val totalWidth = basicTabWidth.multiply(adapter!!.count)
            var count = ceil(totalWidth.divide(displayWidthPx).toDouble()).toInt()
            val showIndicator = resources.getBoolean(R.bool.showStreamPickerIndicator)
            if (pageIndicator != null) {
                val indicatorUsed = count > 1 && showIndicator
                val visibility = if (indicatorUsed) VISIBLE else GONE
                pageIndicator!!.visibility = visibility
            }
            return count
        }

        /**
         * No page views are ever matched, so the pager only contributes its count to the
         * indicator.
         */
        override fun isViewFromObject(view: View, o: Any): Boolean {
            return false
        }
    }

    init {
        enabledSeparator = context.resources.getBoolean(R.bool.showStreamTabSeparator)
        // The no-argument Handler binds to the looper of the thread that constructs the view.
        handler = Handler()
        // The timed snap back does nothing when there are no tabs, because getTabView would fail
        // on an empty list.
        autoscrollRunnable = Runnable {
            if (checkEmptinessAndLogTrace()) {
                return@Runnable
            }
            scrollToTab(selectedTabIndex)
        }
        tabViews = ArrayList(PRESUMPTIVE_AVERAGE_MAXIMUM_NUMBER_OF_TABS)
        val attributeSetId = R.attr.vpiTabPageIndicatorStyle
        tabLayout = IcsLinearLayout(context, attributeSetId, false)
        cfgProvider = Dependencies.get().configurationProvider()
        isHorizontalScrollBarEnabled = false
        // The inner layout wraps its content so it can be wider than the screen and scroll; the
        // scroll bar is hidden because the page indicator shows the position instead.
        addView(tabLayout, ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }
}
