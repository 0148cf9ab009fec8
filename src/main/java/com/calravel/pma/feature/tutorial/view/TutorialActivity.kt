/*
 * Shows the tutorial pages full-screen in a ViewPager2 with the action bar hidden. A tap on a page
 * moves to the next one. After the last page, and from the page callback's onAfterLastPage, the
 * screen leaves through onBackPressed, which first records the tutorial as watched. The current
 * page is kept across recreation in the saved state bundle.
 */
package com.calravel.pma.feature.tutorial.view

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.calravel.app.BaseActivity
import com.calravel.pma.feature.tutorial.interactor.WhenTutorialWatchedUseCase

class TutorialActivity : BaseActivity() {
    private lateinit var viewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        val onItemClick = TutorialPageAdapter.OnItemClickListener { adapter, position, _ ->
            val newPosition = position + 1
            // Example: with 3 pages, a tap on position 2 gives 3, which is not below itemCount, so
            // the screen closes.
            if (newPosition < adapter.itemCount) viewPager.currentItem = newPosition else onBackPressed()
        }
        val adapter = TutorialPageAdapter(this, onItemClick)

        viewPager = ViewPager2(this).apply {
            setAdapter(adapter)
            // Restores the saved page, or 0 if there is none, without a scroll animation.
            setCurrentItem(savedInstanceState?.getInt(STATE_CURRENT_PAGE, 0) ?: 0, false)
            registerOnPageChangeCallback(object : OnUnavailablePageChangeCallback(adapter.itemCount) {
                override fun onBeforeFirstPage() = Unit
                override fun onAfterLastPage() = onBackPressed()
            })
        }
        setContentView(viewPager)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(STATE_CURRENT_PAGE, viewPager.currentItem)
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        WhenTutorialWatchedUseCase.invoke()
        super.onBackPressed()
    }

    companion object {
        private const val STATE_CURRENT_PAGE = "STATE_CURRENT_PAGE"
    }
}
