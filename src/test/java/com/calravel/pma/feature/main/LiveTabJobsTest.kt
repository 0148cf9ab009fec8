package com.calravel.pma.feature.main

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import com.calravel.App
import com.calravel.R
import com.calravel.StandIns
import com.calravel.pma.feature.main.MainScreenTesting.idleUntil
import com.calravel.pma.feature.main.MainScreenTesting.mainActivity
import com.calravel.pma.feature.main.MainScreenTesting.rbm
import com.calravel.pma.feature.main.MainScreenTesting.texts
import com.calravel.pma.feature.main.MainScreenTesting.views
import com.calravel.pma.feature.main.view.NewsRiverPageView
import com.calravel.pma.feature.main.view.PagedTabsView
import com.calravel.pma.feature.main.view.live.FullWebViewPageView
import com.calravel.rbm.data.Station
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The live tab: the group's stations in its tab strip, switching among them, and each
 * station's layouts as the RBM stand-in serves them. A class of its own: a schedule layout's
 * rotation timer (ScheduleHolder) runs while its view is attached and would run on into the next
 * test's app. A tall screen, so each station's layouts are all laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class, qualifiers = "w411dp-h2400dp")
class LiveTabJobsTest {
    companion object {
        @BeforeClass @JvmStatic fun standIns() { StandIns.start() }
    }

    @Test
    fun tabsSwitchAmongTheGroupsStationsAndEachStationsLayoutsRender() {
        val activity = mainActivity()
        val group = activity.findViewById<ViewGroup>(R.id.station_group_view)
        fun selected() = App.ctx()!!.model().liveSelectedStation!!.name
        // The brand station first: its news river (NewsRiverJobs in MainScreenJobsTest)
        assertTrue(idleUntil { views(group).any { it is NewsRiverPageView } })
        assertEquals("Station One", selected())

        // The group's first-level station is the tab; its channels are picked from the tab
        val tabs = activity.findViewById<PagedTabsView>(R.id.tabs)
        // The first child of the strip's first child is the station tab, and clicking it opens the
        // channel picker dialog.
        val tab = (tabs.getChildAt(0) as ViewGroup).getChildAt(0)
        fun pick(name: String) {
            tab.performClick()
            // The condition holds at once, so this only lets pending work run and the picker
            // dialog exist before it is read.
            idleUntil { true }
            val picker = views(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView).filterIsInstance<ListView>().single()
            val stations = (0 until picker.adapter.count).map { (picker.adapter.getItem(it) as Station).name }
            // Every pick sees the same three channels in this order, without the brand station.
            // The clicked position is the name's index in this list.
            assertEquals(listOf("Station Two", "Station Three", "Valley TV"), stations)
            picker.performItemClick(null, stations.indexOf(name), 0)
        }

        // RSS (a news feed and a YouTube playlist), playlist and HTML layouts
        pick("Station Two")
        assertEquals("Station Two", selected())
        val two = listOf("Headlines", "Riverton library opens by the river", "Recently Played", "Live session: The River Band")
        // The wait's result is not asserted here. The next line asserts instead, so that a failure
        // prints the texts found.
        idleUntil { texts(group).containsAll(two) }
        assertTrue(texts(group).toString(), texts(group).containsAll(two))
        // Only the HTML layout is a WebView here: exactly one, loaded from its feed URL.
        assertEquals(listOf("$rbm/feeds/live-block.html"), views(group).filterIsInstance<WebView>().map { shadowOf(it).lastLoadedUrl })

        // A schedule above the station's full web page; the members' layout is not shown to a
        // listener who has not signed in
        pick("Station Three")
        assertEquals("Station Three", selected())
        assertTrue(idleUntil { views(group).any { it is FullWebViewPageView } && "Schedule" in texts(group) })
        assertEquals(listOf("$rbm/feeds/page.html"), views(group).filterIsInstance<WebView>().map { shadowOf(it).lastLoadedUrl })
        // Checked only after the other layouts are shown, so the absence is not just a layout that
        // has not loaded yet.
        assertFalse(texts(group).toString(), "Members Only" in texts(group))
    }
}
