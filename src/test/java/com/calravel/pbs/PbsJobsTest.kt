package com.calravel.pbs

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calravel.App
import com.calravel.R
import com.calravel.StandIns
import com.calravel.model.entity.StationGroup
import com.calravel.pma.common.alarm.AlarmReceiver
import com.calravel.pma.feature.main.view.VideoPlayerActivity
import com.calravel.pma.feature.main.view.live.CurrentBadStationGroupAdapter
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity
import com.calravel.pma.feature.pbs.passport.LoginActivity
import com.calravel.pma.feature.pbs.tvss.ui.TvProgramActivity
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.calravel.stubs.pbs.PbsServer
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The PBS jobs through the app's own screens (App as application, the Hilt graph, the RBM and PBS
 * stand-ins): the TV schedule grid of a PBS station's live page, a program page and its reminder;
 * a show's episodes from Media Manager and the Passport gate on playing them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class PbsJobsTest {
    companion object {
        private lateinit var pbs: PbsServer

        @JvmStatic @BeforeClass fun start() {
            StandIns.start()
            pbs = PbsServer.start()
            pbs.useForApp()
        }

        @JvmStatic @AfterClass fun stop() = pbs.stop()
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun idleUntil(timeoutMs: Long = 20_000, what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The app started as the launcher starts it, up to the main screen (registration skipped). */
    private fun startApp(): Activity = trackResumed().let { StandIns.runUntil(app, app.packageManager.getLaunchIntentForPackage(app.packageName)!!, 60_000) {
        lastResumed()?.findViewById<View>(R.id.skip)?.takeIf { it.isShown }?.performClick()
        lastResumed()?.javaClass?.simpleName == "MainActivity"
    } }.also { assertEquals("MainActivity", it.javaClass.simpleName) }

    private var resumed: Activity? = null
    private fun lastResumed(): Activity? = resumed

    private fun trackResumed() = app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) { resumed = activity }
        override fun onActivityCreated(activity: Activity, state: android.os.Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: android.os.Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    })

    /**
     * A PBS station: the RBM stand-in's group has none (no layout of type "PBS Schedule"), so the
     * group's brand station (its on-demand programs are what the grid associates listings with)
     * is given the layout the RBM backend sends for a PBS TV station: channel KSTBDT2 of the TVSS
     * call sign KSTB.
     */
    private fun pbsStation() = Station().apply {
        id = 1001
        name = "KSTB"
        callsign = "KSTB"
        stationLayouts = listOf(StationLayout().apply {
            layoutType = "PBS Schedule"
            displayStyle.value = "medGridSchedule"
            pbsChannelIds = "KSTB*KSTBDT2:2"
            headerTitle = "TV Schedule"
        })
    }

    private fun rows(sheet: LinearLayout) = (0 until sheet.childCount).map { sheet.getChildAt(it) }

    private fun titles(sheet: LinearLayout) = rows(sheet).map { it.findViewById<TextView>(R.id.title).text.toString() }

    /** The 19:00 program of KSTBDT2 differs between weekdays and the weekend. */
    private fun primetime(day: DateTime) =
        if (day.dayOfWeek >= DateTimeConstants.SATURDAY) "Weekend Quiz" else "Family Film"

    @Test fun liveTabGridTodayAndTomorrow_programPage_reminderFires() {
        val main = startApp()
        // the live tab's pager adapter gives a PBS station its schedule grid page
        val adapter = CurrentBadStationGroupAdapter(main, StationGroup(listOf(pbsStation())))
        assertEquals(CurrentBadStationGroupAdapter.StationViewType.SINGLE_PBS_SCHEDULE_GRID.ordinal, adapter.getItemViewType(0))
        val page = adapter.getView(0, null, FrameLayout(main))
        main.setContentView(page)
        val programs = page.findViewById<LinearLayout>(R.id.program_sheet)
        val caption = page.findViewById<TextView>(R.id.date_caption)

        // today, from the TVSS stand-in
        val today = DateTime.now()
        idleUntil(what = "today's grid") { programs.childCount > 0 }
        assertEquals(today.toString("E MMM d, y"), caption.text.toString())
        val todays = titles(programs)
        assertEquals(listOf("Story Time", "Numbers Club", "Animal Friends"), todays.take(3))
        assertTrue(todays.contains(primetime(today)))
        assertEquals(programs.childCount, page.findViewById<LinearLayout>(R.id.time_sheet).childCount)
        // the program on air now is highlighted
        val onAir = rows(programs).indexOfFirst { (it.background as? android.graphics.drawable.ColorDrawable)?.color == app.getColor(R.color.pbs_grid_current_program_highlight) }
        assertTrue(onAir >= 0)

        // tomorrow
        page.findViewById<View>(R.id.right_button).performClick()
        val tomorrow = today.plusDays(1)
        idleUntil(what = "tomorrow's grid") { caption.text.toString() == tomorrow.toString("E MMM d, y") && titles(programs).contains(primetime(tomorrow)) }
        if (primetime(today) != primetime(tomorrow)) assertFalse(titles(programs).contains(primetime(today)))

        // tomorrow's prime-time program opens its page
        val row = rows(programs).single { it.findViewById<TextView>(R.id.title).text.toString() == primetime(tomorrow) }
        row.performClick()
        val started = nextStarted(main, TvProgramActivity::class.java)
        val program = Robolectric.buildActivity(TvProgramActivity::class.java, started).setup().get()
        assertEquals(primetime(tomorrow), program.findViewById<TextView>(R.id.title).text.toString())

        // a reminder, ten minutes before it starts, set on the platform's alarm manager
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val platform = shadowOf(app.getSystemService(android.app.AlarmManager::class.java))
        val before = platform.scheduledAlarms.size
        program.findViewById<View>(R.id.item_alarm).performClick()
        assertEquals(before + 1, platform.scheduledAlarms.size)
        val alarm = platform.scheduledAlarms.last()
        assertEquals(tomorrow.withTime(18, 50, 0, 0).millis, alarm.triggerAtMs)

        // when it fires, the program's notification is posted and the reminder is done
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        AlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        shadowOf(Looper.getMainLooper()).idle()
        val posted = notifications.allNotifications.last()
        assertEquals(primetime(tomorrow), posted.extras.getCharSequence("android.title").toString())
        assertEquals(app.getString(R.string.program_starts_now, App.ctx().model().primaryStation.name),
            posted.extras.getCharSequence("android.text").toString())
        assertEquals(before, platform.scheduledAlarms.size)
    }

    @Test fun showEpisodes_membersOnlyLocked_publicPlays() {
        // opened from within the started app (a screen opened cold sends the user to the launcher first)
        startApp()
        val show = Robolectric.buildActivity(ShowActivity::class.java, ShowActivity.starter("show-garden-hour")).setup().get()
        val episodes = show.findViewById<View>(R.id.episodes)
        val grid = episodes.findViewById<RecyclerView>(R.id.grid)
        idleUntil(what = "the episodes") { (grid.adapter?.itemCount ?: 0) > 0 && grid.childCount > 0 }
        assertEquals("Garden Hour", show.findViewById<View>(R.id.show).findViewById<TextView>(R.id.title).text.toString())
        // wide enough for every thumbnail of the row
        fun items() = grid.run {
            measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
            layout(0, 0, 4000, 600)
            (0 until childCount).map { getChildAt(it) }
        }
        fun item(title: String) = items().single { it.findViewById<TextView>(R.id.text)?.text?.toString() == title }
        // the recent full-length episodes, newest first, members-only ones marked with the Passport icon
        val shown = items().mapNotNull { it.findViewById<TextView>(R.id.text)?.text?.toString() }
        assertEquals(listOf("Pruning", "Planting Trees", "The Winter Garden", "Tomatoes", "Seedlings", "Seeds"), shown)
        assertEquals(View.VISIBLE, item("Tomatoes").findViewById<View>(R.id.passport).visibility)
        assertTrue(item("Planting Trees").findViewById<View>(R.id.passport).visibility != View.VISIBLE)

        // a members-only episode: the player asks for a Passport sign-in and closes, nothing plays
        item("Tomatoes").performClick()
        val locked = nextStarted(show, VideoPlayerActivity::class.java)
        val lockedPlayer = Robolectric.buildActivity(VideoPlayerActivity::class.java, locked).setup().get()
        idleUntil(what = "the Passport check") { lockedPlayer.isFinishing }
        nextStarted(lockedPlayer, LoginActivity::class.java)

        // a public episode opens the player with its video from Media Manager
        item("Planting Trees").performClick()
        val open = nextStarted(show, VideoPlayerActivity::class.java)
        val args = VideoPlayerActivity.Arguments(open.extras!!)
        assertTrue(args.videoUrl!!, args.videoUrl!!.startsWith(pbs.baseUrl() + "/mm/videos/asset-garden-2-1/public/"))
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, open).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(player.isFinishing)
        assertEquals("Planting Trees", player.findViewById<TextView>(R.id.video_title).text.toString())
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.video_play).visibility)
    }

    /** The next [type] screen [from] starts (others, such as a permission request or the tutorial, are passed over). */
    private fun nextStarted(from: Activity, type: Class<out Activity>): Intent {
        var intent: Intent? = null
        idleUntil(what = type.simpleName) { intent = shadowOf(from).nextStartedActivity; intent?.component?.className == type.name }
        return intent!!
    }
}
