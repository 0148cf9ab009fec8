package com.calravel.pma.feature.main.view.ondemand

import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.calravel.App
import com.calravel.R
import com.calravel.StandIns
import com.calravel.commons.android.app.DefaultActivityLifecycleCallbacks
import com.calravel.fragments.BookmarksFragment
import com.calravel.player.installMp3Decoder
import com.calravel.player.runUntil
import com.calravel.pma.feature.main.view.MainActivity
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import com.calravel.pma.feature.main.view.VideoPlayerActivity
import com.calravel.pma.feature.search.SearchFragment
import com.calravel.pma.feature.search.SearchResultAdapter
import com.calravel.pma.feature.share.presenter.ShareSegmentNavigationRequest
import com.calravel.pma.feature.share.view.SharePanel
import com.calravel.rbm.Credentials
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Segment
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The on-demand tab, a program's page and the video player, run as the app runs them: App as the
 * application, started from the launcher up to MainActivity, with the RBM, stream and Vimeo
 * stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class OnDemandJobsTest : AppJobsTest() {
    companion object {
        @BeforeClass @JvmStatic fun standIns() {
            StandIns.start()
        }
    }

    // ---------------------------------------------------------------- on demand

    @Test fun programsLoadSortAndFilter() {
        val tab = show(mainActivity(), OnDemandFragment::class.java)
        val list = tab.requireView().findViewById<ListView>(R.id.list)
        // RoboMenuItem carries only the id, so the fragment's handler runs with no inflated menu.
        tab.onOptionsItemSelected(RoboMenuItem(R.id.menu_mode)) // list mode (the grid is the default)
        tab.onOptionsItemSelected(RoboMenuItem(R.id.menu_popular))
        waitFor("programs") { rows(list).isNotEmpty() }
        // station One's programs, most popular first
        assertEquals(listOf("Morning Roots", "Valley Folk Hour", "Evening Ballads", "Midday Strings",
            "Weekend Porch Session", "Overnight Acoustic"), rows(list))

        // the search text keeps the programs whose title holds it
        tab.filterContent("mor")
        // Filtering is waited for as well: the rows change only once the looper has run.
        waitFor("filtered") { rows(list).size == 1 }
        assertEquals(listOf("Morning Roots"), rows(list))
        tab.filterContent("")
        waitFor("unfiltered") { rows(list).size == 6 }

        // A to Z: the top programs under the station's name, then each letter's programs under it
        tab.onOptionsItemSelected(RoboMenuItem(R.id.menu_all))
        // In A to Z mode the list mixes header items with programs; rows() gives a Program's title
        // and the toString of any other item, which is how "E" and the other letters appear.
        waitFor("A to Z") { rows(list).first() == "Station One" }
        assertEquals(listOf("Station One", "Morning Roots", "Evening Ballads", "E", "Evening Ballads", "M",
            "Midday Strings", "Morning Roots", "O", "Overnight Acoustic", "V", "Valley Folk Hour", "W",
            "Weekend Porch Session"), rows(list))
    }

    @Test fun programPageByMonthDatePickerAndEpisode() {
        // Registers the test MP3 decoder before the app plays anything. It outputs silence of each
        // frame's length, so the episode below plays at its real pace.
        installMp3Decoder()
        val tab = show(mainActivity(), OnDemandFragment::class.java)
        val list = tab.requireView().findViewById<ListView>(R.id.list)
        tab.onOptionsItemSelected(RoboMenuItem(R.id.menu_mode))
        tab.onOptionsItemSelected(RoboMenuItem(R.id.menu_popular))
        waitFor("programs") { rows(list).isNotEmpty() }
        // The row is found by title, so the test does not depend on where the program sorts.
        click(list, rows(list).indexOf("Midday Strings"))
        val page = next(ProgramDetailsActivity::class.java)

        // grouped by month: the month of the latest episode (Midday Strings airs on Wednesdays)
        val episodes = page.findViewById<ListView>(R.id.list)
        // On a Friday this gives the Wednesday two days back; on a Wednesday, today.
        val latest = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.WEDNESDAY))
        waitFor("episodes") { episodes.adapter?.count ?: 0 > 0 }
        assertEquals(month(latest), page.findViewById<TextView>(R.id.program_date).text.toString())
        // Both lists are sorted newest first, so the check does not depend on the adapter's order.
        assertEquals(wednesdaysOf(latest.withDayOfMonth(1), latest), airDates(episodes))

        // the date picker jumps to the month picked, before those loaded
        page.findViewById<View>(R.id.program_date).performClick()
        // Runs the click so the date dialog exists before getLatestDialog reads it.
        idle()
        // Three months back, with day 15 set on the picker; the checks below expect that whole
        // month.
        val earlier = latest.minusMonths(3)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker.updateDate(earlier.year, earlier.monthValue - 1, 15)
        // The title follows the month picked, and its episodes cover every Wednesday from the 1st
        // to lengthOfMonth.
        waitFor("the month picked") { page.findViewById<TextView>(R.id.program_date).text.toString() == month(earlier) }
        waitFor("its episodes") { airDates(episodes) == wednesdaysOf(earlier.withDayOfMonth(1), earlier.withDayOfMonth(earlier.lengthOfMonth())) }

        // an episode plays in the app's player and opens its details
        click(episodes, 0)
        // The first row's segment is kept so the player check can compare ids.
        val episode = episodes.adapter.getItem(0) as Segment
        // Waits until the app starts the details screen; only the start is checked.
        next(SegmentDetailsActivity::class.java)
        val player = App.getAudioService()
        // Playback starts on player threads, so the test waits in real time for this segment's id
        // to be playing.
        waitFor("the episode playing") { player.isPlaying && player.segment?.id == episode.id }
        assertTrue(player.isOnDemandMode)

        // the program now leads the recently opened ones
        tab.onOptionsItemSelected(RoboMenuItem(R.id.menu_recent))
        // Reopening the tab's list in recent mode must put the program just opened first.
        waitFor("recent") { rows(list).first() == "Midday Strings" }
    }

    // ---------------------------------------------------------------- video

    @Test fun videoSegmentPlaysInTheVideoPlayer() {
        val search = show(mainActivity(), SearchFragment::class.java)
        val rv = search.requireView().findViewById<RecyclerView>(R.id.list)
        // The adapter's currentList is a paged list, which the search test below grows with
        // loadAround.
        val results = rv.adapter as SearchResultAdapter
        search.onQueryTextSubmit("midday strings")
        waitFor("results") { results.itemCount > 0 }
        val index = results.currentList!!.indexOfFirst { it.hasVideo() }
        // The test creates and binds a holder for that index itself and clicks its item view,
        // rather than looking for a laid-out row.
        val holder = results.createViewHolder(rv, results.getItemViewType(index))
        results.bindViewHolder(holder, index)
        holder.itemView.performClick()
        val video = next(VideoPlayerActivity::class.java)
        val player = App.getAudioService()
        val play = video.findViewById<View>(R.id.video_play)
        waitFor("the clip playing") {
            // the play button plays once the membership check has let the video through
            if (play.isShown) play.performClick()
            // position > 0 shows that the clip has progressed, not merely been started.
            player.isPlaying && player.position > 0
        }
    }
}

/** Search, share and bookmarks, run as the app runs them, with the RBM and stream stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SearchShareJobsTest : AppJobsTest() {
    companion object {
        @BeforeClass @JvmStatic fun standIns() {
            StandIns.start()
        }
    }

    @Test fun searchPagesAndRefusesAnEmptyQuery() {
        val search = show(mainActivity(), SearchFragment::class.java)
        val results = search.requireView().findViewById<RecyclerView>(R.id.list).adapter as SearchResultAdapter
        search.onQueryTextSubmit("midday strings")
        waitFor("the first page") { results.itemCount > 0 }
        // found is the list object that later pages are added to; the loop below watches its size.
        val found = results.currentList!!
        // pages of 20 follow one another as the list scrolls, till the last, shorter one
        var count = 0
        // A round ends when no new page arrives within 2 s, so runUntil's result is not checked
        // and the loop stops once the size holds still.
        while (count != found.size) {
            count = found.size
            found.loadAround(count - 1)
            runUntil(2_000) { found.size > count }
        }
        // For example, 47 is 20 + 20 + 7: at least three pages, the last one short.
        assertTrue(count.toString(), count > 40 && count % 20 != 0)
        // Distinct ids show that no page was loaded twice.
        assertEquals(count, found.map { it.id }.distinct().size)
        assertTrue(found.all { it.program?.title == "Midday Strings" })
        // The results come newest first.
        assertEquals(found.map { it.airDate!! }.sortedDescending(), found.map { it.airDate!! })
        // an empty query is refused: the results stay
        search.onQueryTextSubmit("   ")
        idle()
        // An identity check: the same list object is still shown, so no new search replaced it.
        assertTrue(results.currentList === found)
    }

    // ---------------------------------------------------------------- share and bookmarks

    @Test fun sharePanelAndShareDialogOfASegment() {
        val main = mainActivity()
        val segment = episodes(201).first()
        // The panel below shares the playing segment; the SMS body ending with segment.url bears
        // this out.
        App.getAudioService().playOnDemand(segment, null, true)
        idle()
        // the player's panel: every method but the bookmark
        val panel = SharePanel(main)
        val labels = (0 until panel.childCount).map { (panel.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Email", "Facebook", "Twitter", "Text message", "More…"), labels)
        panel.getChildAt(labels.indexOf("Text message")).performClick()
        // chosen() takes the next started activity, which must be a chooser, and opens its offered
        // intent.
        val sms = chosen()
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:", sms.data.toString())
        assertTrue(sms.getStringExtra("sms_body")!!.endsWith("\n" + segment.url))

        // a segment's share dialog adds the bookmark
        App.ctx().navigation.router.navigate(ShareSegmentNavigationRequest(segment = segment))
        // Runs the router's navigation so the dialog exists before getLatestAlertDialog reads it.
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val items = dialog.listView.adapter
        assertEquals(listOf("Bookmark", "Email", "Facebook", "Twitter", "Text message", "More…"),
            (0 until items.count).map { items.getItem(it).toString() })
        // Item 1 is Email, because Bookmark is placed first.
        shadowOf(dialog).clickOnItem(1)
        val mail = chosen()
        assertEquals("mailto:", mail.data.toString())
        val caption = mail.getStringExtra(Intent.EXTRA_SUBJECT)!!
        assertTrue(caption, caption.startsWith("I'm listening to ${segment.title} from Valley Folk Hour on "))
        // The mail body is the caption, a newline, then the segment's URL.
        assertEquals(caption + "\n" + segment.url, mail.getStringExtra(Intent.EXTRA_TEXT))
    }
}

/** Bookmarks, in a process of their own: the app is started once here, as it is on a phone. */
@RunWith(RobolectricTestRunner::class)
class BookmarksJobsTest : AppJobsTest() {
    companion object {
        @BeforeClass @JvmStatic fun standIns() {
            StandIns.start()
        }
    }

    @Test fun bookmarksAddListAndRemove() {
        val main = mainActivity()
        // The credentials are stored before the bookmark is requested, so it is made as a
        // signed-in listener.
        App.getSettings().storeCreds(Credentials("listener@example.com", "secret1"))
        val segment = episodes(201).first()
        App.ctx().navigation.router.navigate(ShareSegmentNavigationRequest(segment = segment))
        idle()
        // Index 0 is Bookmark, as the share dialog's item order in the share test shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0) // Bookmark
        // The toast appears only after the request completes on another thread, so the test waits
        // in real time.
        runUntil(10_000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast())

        val bookmarks = show(main, BookmarksFragment::class.java)
        val rv = bookmarks.requireView().findViewById<RecyclerView>(R.id.list)
        waitFor("bookmarks") { rv.adapter!!.itemCount == 1 }
        // Creates and binds the first row's holder with view type 0 and reads its views directly.
        val holder = rv.adapter!!.createViewHolder(rv, 0)
        @Suppress("UNCHECKED_CAST")
        (rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, 0)
        assertEquals(segment.title, holder.itemView.findViewById<TextView>(R.id.title).text.toString())
        holder.itemView.findViewById<View>(R.id.remove).performClick()
        waitFor("bookmark removed") { rv.adapter!!.itemCount == 0 }
        // Once the last bookmark is removed, the empty view shows in its place.
        assertTrue(bookmarks.requireView().findViewById<View>(R.id.empty).isShown)
    }
}

/** The host's part the area's job tests share: the app started from the launcher, screens shown by its router. */
@Config(application = App::class)
abstract class AppJobsTest {
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Every resumed activity in order; mainActivity reads only the last entry.
     */
    protected val resumed = mutableListOf<Activity>()

    @Before fun trackActivities() {
        app.registerActivityLifecycleCallbacks(object : DefaultActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { resumed += activity }
        })
    }

    // ---------------------------------------------------------------- the host's part

    /** The app started from the launcher up to MainActivity, the registration form skipped. */
    protected fun mainActivity(): MainActivity =
        StandIns.runUntil(app, app.packageManager.getLaunchIntentForPackage(app.packageName)!!, 60_000) {
            // On each pass, clicks the registration form's skip button if the current screen shows
            // it.
            resumed.lastOrNull()?.findViewById<View>(R.id.skip)?.takeIf { it.isShown }?.performClick()
            // Done once the latest resumed activity is a MainActivity, within the 60 s given to
            // StandIns.runUntil.
            resumed.lastOrNull() is MainActivity
        } as MainActivity

    /** The fragment shown by the app's router in MainActivity. */
    protected fun <F : Fragment> show(main: FragmentActivity, type: Class<F>): F {
        // Running the looper commits the router's fragment transaction; single() fails if none or
        // more than one fragment of that type is present.
        App.ctx().navigation.router.navigate(type)
        idle()
        return main.supportFragmentManager.fragments.filterIsInstance(type).single()
    }

    /** The activity the app started last, created as Android would. */
    protected fun <A : Activity> next(type: Class<A>): A {
        var intent: Intent? = null
        waitFor("${type.simpleName} started") {
            // Each nextStartedActivity call takes an intent off the shadow's queue, so intents for
            // other activities are dropped while waiting, and the first match is kept.
            intent = intent ?: shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == type.name }
            intent != null
        }
        // setup() takes the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The intent offered in the chooser the app started last. */
    protected fun chosen(): Intent {
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The single-argument getParcelableExtra is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    protected fun episodes(programId: Int): List<Segment> {
        val to = Date()
        // 60 days is 60 × 24 × 3600 × 1000 = 5,184,000,000 ms, more than an Int holds, hence 60L.
        val from = Date(to.time - 60L * 24 * 3600 * 1000)
        // each with its program, as the program's page gives them
        val program = App.getStationsService().getOnDemandProgramSegments(programId, from, to)
        return program.segments.onEach { it.program = program }
    }

    /**
     * A list with no adapter gives no rows instead of failing.
     */
    protected fun rows(list: ListView): List<String> = (0 until (list.adapter?.count ?: 0)).map {
        when (val item = list.adapter.getItem(it)) {
            is Program -> item.title.toString()
            else -> item.toString()
        }
    }

    protected fun click(list: ListView, position: Int) {
        // The adapter's own view and item id are passed, as a real tap would deliver them.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        idle()
    }

    /**
     * Header items are dropped by mapNotNull, and air dates become local days in the system zone,
     * newest first, to match wednesdaysOf.
     */
    protected fun airDates(list: ListView): List<LocalDate> = (0 until (list.adapter?.count ?: 0))
        .mapNotNull { list.adapter.getItem(it) as? Segment }
        .map { it.airDate!!.toInstant().atZone(ZoneId.systemDefault()).toLocalDate() }
        .sortedDescending()

    /**
     * nextOrSame starts on the first Wednesday on or after from: if the 1st is a Thursday, the
     * 7th.
     */
    protected fun wednesdaysOf(from: LocalDate, to: LocalDate): List<LocalDate> =
        generateSequence(from.with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY))) { it.plusWeeks(1) }
            .takeWhile { it <= to }.toList().sortedDescending()

    /**
     * Formats the month as "MMMM yyyy" in the default locale, the form compared with the program
     * page's date label.
     */
    protected fun month(day: LocalDate): String = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
        .format(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()))

    /**
     * Runs only the tasks on the main looper that are due now, without moving the clock forward.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun waitFor(what: String, done: () -> Boolean) {
        // Up to 30 s of looper and real time; on a timeout the message names what was awaited.
        assertTrue("timed out waiting for $what", runUntil(30_000, done))
    }
}
