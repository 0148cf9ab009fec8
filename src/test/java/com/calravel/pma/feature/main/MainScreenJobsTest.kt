/*
 * Checks the main screen's features end to end under Robolectric on a tall screen. The tests cover
 * drawer entries and navigation URIs reaching the same screens, the news river and its airing
 * rule, feed layouts on Station Two, segment details, the in-app browser's history, the news
 * screens and their refresh, and LiveFeeds reading RSS, Atom and Facebook page feeds. The servers
 * start once per class. Helpers from MainScreenTesting launch the main activity, idle until a
 * condition holds, collect views and texts, and create the activities the app started. opened and
 * tap turn a click into either the intent sent out or the fragment shown, so the assertions can
 * compare plain strings.
 */
package com.calravel.pma.feature.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import com.calravel.App
import com.calravel.R
import com.calravel.StandIns
import com.calravel.news.ExpandedNewsAdapter
import com.calravel.news.NewsCategoryActivity
import com.calravel.pma.core.navigation.MenuItem
import com.calravel.pma.core.navigation.NavigationUri
import com.calravel.pma.core.navigation.navigate
import com.calravel.pma.feature.main.MainScreenTesting.app
import com.calravel.pma.feature.main.MainScreenTesting.content
import com.calravel.pma.feature.main.MainScreenTesting.idleUntil
import com.calravel.pma.feature.main.MainScreenTesting.launchStarted
import com.calravel.pma.feature.main.MainScreenTesting.mainActivity
import com.calravel.pma.feature.main.MainScreenTesting.rbm
import com.calravel.pma.feature.main.MainScreenTesting.texts
import com.calravel.pma.feature.main.MainScreenTesting.views
import com.calravel.pma.feature.main.data.LiveFeeds
import com.calravel.pma.feature.main.view.NewsRiverItemView
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import com.calravel.pma.feature.main.view.SegmentDetailsFragment
import com.calravel.pma.feature.main.view.VideoPlayerActivity
import com.calravel.pma.feature.main.view.WebActivity
import com.calravel.rbm.data.Station
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import java.net.URL
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The main screen's jobs through the app as it starts (launcher, registration skipped,
 * MainActivity) against the stand-ins: the drawer and the Router, the news river,
 * segment details, the in-app browser, the news screens and the feed readers behind them. The live
 * tab's stations and layouts are [LiveTabJobsTest]'s. A tall screen, so lists are laid out whole.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class, qualifiers = "w411dp-h2400dp")
class MainScreenJobsTest {
    companion object {
        @BeforeClass @JvmStatic fun standIns() { StandIns.start() }
    }

    /** What a menu entry or navigation opened: the screen in the content frame, or the intent sent out. */
    private fun opened(activity: FragmentActivity): String {
        // Lets pending work run before reading what was opened.
        idleUntil { true }
        val started = shadowOf(app).nextStartedActivity
        // An intent sent out wins and reads as "<action> <data>". Otherwise the content frame's
        // fragment class name is used, e.g. LiveFragment.
        return started?.let { "${it.action} ${it.data}" } ?: content(activity)!!.javaClass.simpleName
    }

    @Test
    fun drawerEntriesAndNavigationUrisOpenTheirScreensThroughTheRouter() {
        val activity = mainActivity()
        val list = activity.findViewById<ExpandableListView>(R.id.listView)
        val adapter = list.expandableListAdapter
        val byMenu = linkedMapOf<String, String>()
        for (group in 0 until adapter.groupCount) for (child in 0 until adapter.getChildrenCount(group)) {
            // Each child is clicked by its flat position, turned into a visible child index by
            // subtracting firstVisiblePosition. The tall screen keeps every entry laid out.
            val flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child))
            val title = (adapter.getChild(group, child) as MenuItem).title
            list.performItemClick(list.getChildAt(flat - list.firstVisiblePosition), flat, adapter.getChildId(group, child))
            byMenu[title.toString()] = opened(activity)
        }
        // Donate leaves the app with a VIEW intent on the station's support page.
        val donate = "${Intent.ACTION_VIEW} $rbm/stations/1001/support"
        assertEquals(linkedMapOf("Live" to "LiveFragment", "On Demand" to "OnDemandFragment", "Search" to "SearchFragment",
            "Bookmarks" to "BookmarksFragment", "Edit Stations" to "EditStationsFragment", "Alarm Clock" to "AlarmFragment",
            "Donate" to donate, "Help & Support" to "HelpAndSupportFragment"), byMenu)

        // The same screens by navigation URI (header logo, push messages, segment links)
        val byUri = listOf("/Live", "/OnDemand", "/Search", "/Bookmark", "/Stations", "/Alarm", "/Donation", "/HelpAndSupport")
            .map { uri -> navigate(activity, NavigationUri(uri)); opened(activity) }
        // The URIs are in menu order, so each one must open exactly what its menu entry opened.
        assertEquals(byMenu.values.toList(), byUri)
    }

    @Test
    fun newsRiverListsTheFeedAndAnAiringItemOpensItsArticleThroughTheTemplate() {
        val activity = mainActivity()
        val group = activity.findViewById<ViewGroup>(R.id.station_group_view)
        // Waits for the last item's title, so the whole feed has been shown.
        assertTrue(idleUntil { "Council approves new footbridge" in texts(group) })
        val titles = views(group).filterIsInstance<NewsRiverItemView>().map { texts(it).first() }
        assertEquals(listOf("Riverton library opens by the river", "Flood watch for the valley",
            "Folk festival line-up announced", "Council approves new footbridge"), titles)

        // an item that has not started airing yet stays closed
        views(group).filterIsInstance<NewsRiverItemView>()[2].performClick()
        idleUntil { true }
        assertEquals("This item is not available now", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(app).nextStartedActivity)

        // one on the air opens its page: the news template with its title and text
        views(group).filterIsInstance<NewsRiverItemView>()[1].performClick()
        idleUntil { true }
        val details = launchStarted<SegmentDetailsActivity>()
        assertTrue(idleUntil { details.supportFragmentManager.fragments.any { it is SegmentDetailsFragment && it.view != null } })
        val fragment = details.supportFragmentManager.fragments.single { it is SegmentDetailsFragment }
        // The page comes from loadDataWithBaseURL, with the article's URL as the base and the
        // template filled with its title and text.
        val page = shadowOf(views(fragment.requireView()).filterIsInstance<WebView>().single()).lastLoadDataWithBaseURL
        assertEquals("$rbm/news/flood-watch", page.baseUrl)
        assertTrue(page.data, "Flood watch for the valley" in page.data && "The river is expected to rise through Wednesday." in page.data)
    }

    /** The live tab on Station Two (picked from the tab's channels): RSS, playlist, HTML and YouTube layouts. */
    private fun stationTwo(): ViewGroup {
        val activity = mainActivity()
        // The station is picked through the live tab's channel list.
        MainScreenTesting.pickStation(activity, "Station Two")
        return activity.findViewById(R.id.station_group_view)
    }

    /** Taps the shown text's clickable view and creates the activity it started. */
    private fun <T : Activity> tap(root: View, text: String): T {
        val view = views(root).first { it is TextView && it.isShown && it.text.toString() == text }
        // Climbs from the text to the first ancestor that has a click listener, since rows take
        // the clicks rather than their text views.
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idleUntil { true }
        return launchStarted()
    }

    /**
     * A short screen here, so the YouTube feed starts off screen and loads only when scrolled to.
     */
    @Test @Config(qualifiers = "w411dp-h600dp")
    fun aFeedItemOpensAfterAnotherFeedOfThePageLoaded() {
        val group = stationTwo()
        assertTrue(idleUntil { "Flood watch for the valley" in texts(group) })
        // the YouTube feed further down loads when scrolled to
        val page = views(group).filterIsInstance<RecyclerView>().first()
        page.scrollToPosition(page.adapter!!.itemCount - 1)
        assertTrue(idleUntil { "Live session: The River Band" in texts(group) })
        // Back to the top before tapping the first feed's item, which must still open after the
        // other feed has loaded.
        page.scrollToPosition(0)
        assertTrue(idleUntil { "Flood watch for the valley" in texts(group) })
        val details = tap<SegmentDetailsActivity>(group, "Flood watch for the valley")
        assertTrue(idleUntil { details.supportFragmentManager.fragments.any { it is SegmentDetailsFragment && it.view != null } })
    }

    @Test
    fun aFeedsSeeMoreListsItsItems() {
        val group = stationTwo()
        // the YouTube layout's title offers its whole feed
        assertTrue(idleUntil { "Live Sessions See more" in texts(group) })
        val details = tap<SegmentDetailsActivity>(group, "Live Sessions See more")
        val titles = listOf("The last ferry keeper", "A banjo maker's workshop", "Recipes from the harvest supper")
        assertTrue(idleUntil { texts(details.window.decorView).containsAll(titles) })
        // each row's title takes the row's width, and the list starts below the app bar
        val title = views(details.window.decorView).first { it is TextView && it.text.toString() == titles[0] }
        assertTrue(title.width > 0)
        val bar = details.findViewById<View>(R.id.app_bar_layout)
        val list = details.findViewById<RecyclerView>(R.id.recycler_view)
        // Compares window Y positions: the first row's top must be at or below the bar's bottom,
        // so a bar at 0 with height 168 needs the row at 168 or lower.
        assertTrue(list.getChildAt(0).let { IntArray(2).also(it::getLocationInWindow)[1] } >= IntArray(2).also(bar::getLocationInWindow)[1] + bar.height)
    }

    @Test
    fun aYouTubeItemPlaysInYouTubesPlayer() {
        val group = stationTwo()
        assertTrue(idleUntil { "Live session: Hill Country Trio" in texts(group) })
        val video = tap<VideoPlayerActivity>(group, "Live session: Hill Country Trio")
        val play = video.findViewById<View>(R.id.video_play)
        // Taps the play button whenever it is shown, until a YouTubePlayerView is in the video
        // container.
        assertTrue(idleUntil { if (play.isShown) play.performClick(); views(video.findViewById(R.id.video_container)).any { it is YouTubePlayerView } })
    }

    @Test
    fun aWebSegmentLoadsInSegmentDetails() {
        mainActivity()
        // Takes one segment from the Atom feed (limit 1) and opens it. Its page is loaded by URL
        // rather than through the template.
        val segment = LiveFeeds.fetchNews(URL("$rbm/feeds/stories.atom"), null, 0, 1, null)!!.single()
        SegmentDetailsActivity.start(app, segment)
        val details = launchStarted<SegmentDetailsActivity>()
        assertTrue(idleUntil { details.supportFragmentManager.fragments.any { it is SegmentDetailsFragment && it.view != null } })
        val fragment = details.supportFragmentManager.fragments.single { it is SegmentDetailsFragment }
        val webView = views(fragment.requireView()).filterIsInstance<WebView>().single()
        assertEquals("$rbm/stories/last-ferry-keeper", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun inAppBrowserGoesBackAndForward() {
        mainActivity()
        val intent = WebActivity.Arguments(Uri.parse("$rbm/feeds/page.html"), "Page").launcher()
        // setup takes the activity through create, start and resume.
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertTrue(idleUntil { views(web.window.decorView).any { it is WebView } })
        val webView = views(web.window.decorView).filterIsInstance<WebView>().single()
        assertEquals("$rbm/feeds/page.html", webView.url)
        // the page loads and a link on it is followed (the host's web view keeps the history)
        shadowOf(webView).pushEntryToHistory("$rbm/feeds/page.html")
        webView.loadUrl("$rbm/stations/1004")
        shadowOf(webView).pushEntryToHistory("$rbm/stations/1004")
        // Back and forward move through the shadow's history entries, from the followed page to
        // the first and on again.
        shadowOf(web).clickMenuItem(R.id.menu_back)
        assertEquals("$rbm/feeds/page.html", webView.url)
        shadowOf(web).clickMenuItem(R.id.menu_forward)
        assertEquals("$rbm/stations/1004", webView.url)
    }

    @Test
    fun newsScreenListsEachFeedAndACategoryListsAllOfItsItems() {
        val activity = mainActivity()
        navigate(activity, NavigationUri("/News"))
        val root = activity.findViewById<View>(R.id.content_frame)
        assertTrue(idleUntil { "A banjo maker's workshop" in texts(root) })
        // each of the station's feeds is a group with its first items
        val list = views(root).filterIsInstance<ExpandableListView>().single()
        val feeds = (list.expandableListAdapter as ExpandedNewsAdapter).data
        // Two feeds, each with the number of segments it holds.
        assertEquals(listOf("Headlines" to 4, "Stories" to 3), feeds.map { it.title to it.segments.size })
        // a feed's header opens the whole feed
        list.performItemClick(list.getChildAt(0), 0, 0)
        val category = launchStarted<NewsCategoryActivity>()
        assertTrue(idleUntil { "Council approves new footbridge" in texts(category.window.decorView) })
        assertEquals("Headlines", category.supportActionBar!!.title)
        assertEquals(listOf("Riverton library opens by the river", "Flood watch for the valley",
            "Folk festival line-up announced", "Council approves new footbridge"),
            texts(category.window.decorView).filter { it in feeds[0].segments.map { s -> s.title } })
        // a refresh shows what the feed holds now (here the stories the feed's address has moved to)
        val stationFeeds = App.ctx().model().stations.flatMap { it.newsFeeds }
        // Points every Headlines feed at the Stories URL, so a refresh must show the Stories
        // titles.
        stationFeeds.filter { it.title == "Headlines" }.forEach { it.url = stationFeeds.first { f -> f.title == "Stories" }.url }
        shadowOf(category).clickMenuItem(R.id.menu_refresh)
        // feeds[1] still holds the Stories segments read before the change.
        assertTrue(idleUntil { feeds[1].segments.all { it.title in texts(category.window.decorView) } })
    }

    /**
     * Turns an ISO instant into a Date for comparing airDate.
     */
    private fun at(instant: String) = java.util.Date(Instant.parse(instant).toEpochMilli())

    @Test
    fun newsFeedHandlerReadsAnRssFeed() {
        val feed = URL("$rbm/feeds/news.rss")
        // Read with Local as the category and 2 as the quantity, so the first two Local items are
        // the ones marked selected below.
        val all = LiveFeeds.fetchNews(feed, "Local", 2, null, null)!!
        assertEquals(listOf("Riverton library opens by the river", "Flood watch for the valley",
            "Folk festival line-up announced", "Council approves new footbridge"), all.map { it.title })
        with(all[0]) {
            assertEquals("$rbm/news/library-opens", url)
            assertEquals("news-4001", guid)
            assertEquals(4001, id)
            assertEquals(at("2024-05-06T14:00:00Z"), airDate)
            assertEquals("$rbm/audio/news-4001.mp3", audioUrl)
            assertEquals("$rbm/images/news-4001-thumb.png", imageUrl)
            // the full article (content:encoded) over the summary, which stays the short one
            assertTrue(segmentDescription, "with a folk concert on the lawn" in segmentDescription)
            assertEquals("The new library opened its doors on Monday.", shortDescription)
            assertEquals("Sam Reporter", formatAuthors())
            assertTrue(isNewsFeed)
        }
        assertEquals(setOf("Local", "Weather"), all[1].categories)
        assertEquals("$rbm/images/news-4003.png", all[2].imageUrl)
        // the layout's selection marks items of its category, as many as its quantity
        assertEquals(listOf(true, true, false, false), all.map { it.isSelected })
        // and a limit stops reading
        assertEquals(2, LiveFeeds.fetchNews(feed, null, 0, 2, null)!!.size)
    }

    @Test
    fun newsFeedHandlerReadsAnAtomFeed() {
        val all = LiveFeeds.fetchNews(URL("$rbm/feeds/stories.atom"), null, 0, null, null)!!
        assertEquals(listOf("The last ferry keeper", "A banjo maker's workshop", "Recipes from the harvest supper"), all.map { it.title })
        with(all[0]) {
            assertEquals("$rbm/stories/last-ferry-keeper", url)
            assertEquals("$rbm/audio/story-5001.mp3", audioUrl)
            assertEquals("$rbm/images/story-5001-thumb.png", imageUrl)
            assertEquals(at("2024-05-06T12:00:00Z"), airDate)
            assertEquals("Alex Writer", formatAuthors())
            assertTrue(segmentDescription, "This is his story." in segmentDescription)
            assertEquals("For forty years one man carried the valley across the river.", shortDescription)
        }
        // an entry with a summary only
        assertEquals("Three dishes from the annual harvest supper.", all[2].segmentDescription)
    }

    @Test
    fun facebookPageFeedBecomesSegments() {
        // The Graph base URL comes from a system property.
        val graph = System.getProperty("facebook.graphUrl")
        // The query asks for the fields the reader uses: id, message, created time, picture and
        // permalink.
        val posts = LiveFeeds.fetchNews(URL("$graph/OpenValleyRadio/posts?access_token=stub-facebook-token" +
            "&fields=id,message,created_time,full_picture,permalink_url"), null, 0, null, null)!!
        // the post without text gives none; a title is the first line
        assertEquals(listOf("Tonight at 8: a live session with The River Band.", "Thank you to everyone who pledged during the spring drive!",
            "New episode of Valley Voices is up: an interview with Mara Lee.", "Photos from the spring concert are in the album."),
            posts.map { it.title })
        // airDate comes from the post's created time.
        assertEquals(at("2024-05-06T16:20:00Z"), posts[0].airDate)
        assertEquals("$graph/pictures/9001.png", posts[0].imageUrl)
    }
}
