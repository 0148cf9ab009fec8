package com.calravel.pma.feature.tutorial.view

import androidx.viewpager2.widget.ViewPager2

/**
 * Tells when the user swipes before the first page or past the last one: a drag that ends
 * without leaving the first or the last page.
 */
abstract class OnUnavailablePageChangeCallback(private val itemCount: Int) : ViewPager2.OnPageChangeCallback() {

    private var page = 0
    private var dragging = false
    private var moved = false

    abstract fun onBeforeFirstPage()

    abstract fun onAfterLastPage()

    override fun onPageSelected(position: Int) {
        // A page selected during a drag means the pager left its page, so no edge event fires.
        if (position != page) moved = true
        page = position
    }

    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            ViewPager2.SCROLL_STATE_DRAGGING -> {
                dragging = true
                // Each drag starts out unmoved.
                moved = false
            }
            ViewPager2.SCROLL_STATE_IDLE -> {
                if (dragging && !moved) {
                    // The last page is checked first, so with a single page only onAfterLastPage
                    // fires.
                    if (page == itemCount - 1) onAfterLastPage() else if (page == 0) onBeforeFirstPage()
                }
                dragging = false
            }
        }
    }
}
