/*
 * A horizontal scroller that draws one tab per adapter page in a divider strip.
 * notifyDataSetChanged rebuilds every tab, and setCurrentItem marks one as selected and scrolls it
 * to the middle. A tap goes through selectTab, which alone notifies the listener, and only when
 * the tab changes.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.calravel.R

/**
 * A scrollable strip of text tabs taken from a [TabPageAdapter]; one tab is selected at a time and
 * a click on another tab selects it and tells the listener.
 */
class TabPageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    fun interface OnTabChangedListener {
        fun onTabChanged(position: Int)
    }

    /**
     * The divider drawable, its placement and its padding come from the style named by
     * vpiTabPageIndicatorStyle.
     */
    private val tabLayout = IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle, true)
    private var adapter: TabPageAdapter? = null
    private var listener: OnTabChangedListener? = null
    var selectedTabIndex = 0
        private set

    init {
        isHorizontalScrollBarEnabled = false
        addView(tabLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setDataAdapter(adapter: TabPageAdapter) {
        this.adapter = adapter
        notifyDataSetChanged()
    }

    fun setOnTabChangedListener(listener: OnTabChangedListener?) {
        this.listener = listener
    }

    fun notifyDataSetChanged() {
        tabLayout.removeAllViews()
        val adapter = adapter ?: return
        for (i in 0 until adapter.count) {
            val tab = TextView(context, null, R.attr.vpiTabPageIndicatorStyle)
            tab.text = adapter.getPageTitle(i)
            tab.isFocusable = true
            tab.setOnClickListener { selectTab(i) }
            // Width 0 with weight 1 splits the strip evenly; fillViewport below stretches the
            // strip to the scroller's width when the tabs are narrower.
            tabLayout.addView(tab, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
        isFillViewport = true
        // Keeps the old selection, clamped to the new tab count. For example, index 5 with 3 tabs
        // becomes 2. With no tabs, -1 clamps to 0, no child matches and nothing scrolls.
        setCurrentItem(selectedTabIndex.coerceAtMost(adapter.count - 1).coerceAtLeast(0))
    }

    /**
     * Selects a tab without telling the listener.
     */
    fun setCurrentItem(position: Int) {
        selectedTabIndex = position
        for (i in 0 until tabLayout.childCount) {
            tabLayout.getChildAt(i).isSelected = i == position
        }
        // Posted so the tab has been measured. A tab at left 300 and width 100 in a 500-wide view
        // scrolls to 100, which centres it.
        tabLayout.getChildAt(position)?.let { tab ->
            post { smoothScrollTo(tab.left - (width - tab.width) / 2, 0) }
        }
    }

    private fun selectTab(position: Int) {
        // Tapping the tab already selected does nothing and does not notify the listener.
        if (position == selectedTabIndex) return
        setCurrentItem(position)
        listener?.onTabChanged(position)
    }
}
