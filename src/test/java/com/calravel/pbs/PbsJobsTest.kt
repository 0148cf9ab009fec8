package com.calravel.pbs

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.view.ViewGroup
import com.calravel.commons.android.app.DefaultActivityLifecycleCallbacks
import com.calravel.pma._refactoring.Dependencies
import com.calravel.pma.feature.pbs.auth.PbsAuthRedirectReceiverActivity
import com.calravel.pma.feature.pbs.auth.domain.PbsUserProfileApi
import com.calravel.pma.feature.pbs.passport.PbsPassportManager
import com.calravel.pma.feature.pbs.passport.logic.CheckMvaultUseCase
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthorizationManagementActivity
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calravel.App
import com.calravel.R
import com.calravel.StandIns
import com.calravel.pma.common.alarm.AlarmReceiver
import com.calravel.pma.feature.main.view.VideoPlayerActivity
import com.calravel.pma.feature.main.view.live.RssGridAdapter
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity
import com.calravel.messaging.MessagingService
import com.calravel.pma.LAUNCH_ARGS
import com.calravel.pma.feature.main.MainScreenTesting.pickStation
import com.calravel.pma.feature.main.MainScreenTesting.texts
import com.calravel.pma.feature.main.MainScreenTesting.views
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.calravel.pma.feature.pbs.passport.LoginActivity
import com.calravel.pma.feature.pbs.tvss.ui.TvProgramActivity
import com.calravel.player.installMp3Decoder
import com.calravel.player.runUntil
import com.calravel.rbm.data.Station
import com.calravel.stubs.pbs.PbsServer
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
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
 * stand-ins), one class per job, each starting the app once (as StartTest does): the TV schedule
 * grid of a PBS station's live page, a program page and its reminder; a show's episodes from Media
 * Manager and the Passport gate on playing them; the Passport sign-in and the daily MVault check.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
abstract class PbsAppTesting {
    companion object {
        /**
         * Every job class shares the one server kept by StandIns.
         */
        val pbs: PbsServer get() = StandIns.pbs

        @JvmStatic @BeforeClass fun start() {
            StandIns.start()
        }
    }

    protected val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Drains the main looper every 20 ms until done() holds, so results posted from background
     * threads get handled; fails with [what] after [timeoutMs].
     */
    protected fun idleUntil(timeoutMs: Long = 20_000, what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            // The deadline is checked before each idle; if done() already holds, nothing is idled.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            // The pause gives work on other threads time to post to the main looper.
            Thread.sleep(20)
        }
    }

    /** The app started by [intent] (the launcher's by default), up to [screen] (registration skipped). */
    protected fun startApp(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!, screen: String = "MainActivity"): Activity =
        trackResumed().let { StandIns.runUntil(app, intent, 60_000) {
            // The registration screen's skip button is clicked whenever it shows, until the wanted
            // screen is resumed.
            lastResumed()?.findViewById<View>(R.id.skip)?.takeIf { it.isShown }?.performClick()
            lastResumed()?.javaClass?.simpleName == screen
        } }.also { assertEquals(screen, it.javaClass.simpleName) }

    /**
     * The activity most recently resumed, set by the callbacks that trackResumed registers before
     * the app starts.
     */
    private var resumed: Activity? = null
    private fun lastResumed(): Activity? = resumed

    private fun trackResumed() = app.registerActivityLifecycleCallbacks(object : DefaultActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) { resumed = activity }
    })

    /** The programs of the group's PBS station (the RBM stand-in's Valley TV), whose live page is the schedule grid. */
    protected fun grid(main: Activity): LinearLayout {
        pickStation(main, "Valley TV")
        // A sheet that is not yet there counts as zero rows, because the elvis binds before the
        // comparison.
        idleUntil(what = "the grid") { main.findViewById<LinearLayout>(R.id.program_sheet)?.childCount ?: 0 > 0 }
        return main.findViewById(R.id.program_sheet)
    }

    protected fun rows(sheet: LinearLayout) = (0 until sheet.childCount).map { sheet.getChildAt(it) }

    /**
     * Every row must hold an R.id.title TextView.
     */
    protected fun titles(sheet: LinearLayout) = rows(sheet).map { it.findViewById<TextView>(R.id.title).text.toString() }

    /** The 19:00 program of KSTBDT2 differs between weekdays and the weekend. */
    protected fun primetime(day: DateTime) =
        if (day.dayOfWeek >= DateTimeConstants.SATURDAY) "Weekend Quiz" else "Family Film"

    /** The next [type] screen [from] starts (others, such as a permission request or the tutorial, are passed over). */
    protected fun nextStarted(from: Activity, type: Class<out Activity>): Intent {
        var intent: Intent? = null
        // nextStartedActivity takes each started intent off the queue, so intents for other screen
        // types are dropped while waiting.
        idleUntil(what = type.simpleName) { intent = shadowOf(from).nextStartedActivity; intent?.component?.className == type.name }
        return intent!!
    }
}

/**
 * The live tab's TV schedule of the group's PBS station, a program page with its reminder and its
 * show; the Florida channel schedule of a station's live page.
 */
class PbsScheduleJobsTest : PbsAppTesting() {
    @Test fun liveTabGridTodayAndTomorrow_programPage_reminderFires() {
        val main = startApp()
        val programs = grid(main)
        val caption = main.findViewById<TextView>(R.id.date_caption)

        // today, from the TVSS stand-in
        val today = DateTime.now()
        idleUntil(what = "today's grid") { programs.childCount > 0 }
        // The caption must read today's date in the "E MMM d, y" pattern.
        assertEquals(today.toString("E MMM d, y"), caption.text.toString())
        val todays = titles(programs)
        assertEquals(listOf("Story Time", "Numbers Club", "Animal Friends"), todays.take(3))
        assertTrue(todays.contains(primetime(today)))
        // The time column has one row per program row.
        assertEquals(programs.childCount, main.findViewById<LinearLayout>(R.id.time_sheet).childCount)
        // the program on air now is highlighted
        val onAir = rows(programs).indexOfFirst { (it.background as? android.graphics.drawable.ColorDrawable)?.color == app.getColor(R.color.pbs_grid_current_program_highlight) }
        assertTrue(onAir >= 0)

        // tomorrow, in rows built anew (on weekdays its prime-time title is today's too)
        val todaysRows = rows(programs)
        main.findViewById<View>(R.id.right_button).performClick()
        val tomorrow = today.plusDays(1)
        idleUntil(what = "tomorrow's grid") { caption.text.toString() == tomorrow.toString("E MMM d, y") && titles(programs).contains(primetime(tomorrow)) && rows(programs).none { it in todaysRows } }
        // Absence can only be asserted when the two days' prime-time titles differ, as from Friday
        // to Saturday.
        if (primetime(today) != primetime(tomorrow)) assertFalse(titles(programs).contains(primetime(today)))

        // tomorrow's prime-time program opens its page
        val row = rows(programs).single { it.findViewById<TextView>(R.id.title).text.toString() == primetime(tomorrow) }
        // A row opens its program page through an intent, which is then started by hand.
        row.performClick()
        val started = nextStarted(main, TvProgramActivity::class.java)
        val program = Robolectric.buildActivity(TvProgramActivity::class.java, started).setup().get()
        assertEquals(primetime(tomorrow), program.findViewById<TextView>(R.id.title).text.toString())

        // a reminder, ten minutes before it starts, set on the platform's alarm manager
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val platform = shadowOf(app.getSystemService(android.app.AlarmManager::class.java))
        // The count is taken first, so the click must add exactly one alarm.
        val before = platform.scheduledAlarms.size
        program.findViewById<View>(R.id.item_alarm).performClick()
        assertEquals(before + 1, platform.scheduledAlarms.size)
        val alarm = platform.scheduledAlarms.last()
        // 18:50 is ten minutes before the 19:00 prime-time slot, in the default time zone.
        assertEquals(tomorrow.withTime(18, 50, 0, 0).millis, alarm.triggerAtMs)

        // when it fires, the program's notification is posted and the reminder is done
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The alarm is fired by passing the intent saved in its PendingIntent straight to the
        // receiver.
        AlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        // Idling the looper lets the notification be posted before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val posted = notifications.allNotifications.last()
        // "android.title" and "android.text" are the platform's notification extras for title and
        // text.
        assertEquals(primetime(tomorrow), posted.extras.getCharSequence("android.title").toString())
        assertEquals(app.getString(R.string.program_starts_now, "Valley TV"),
            posted.extras.getCharSequence("android.text").toString())
        // Once the reminder fires, it is removed from the alarm manager.
        assertEquals(before, platform.scheduledAlarms.size)
    }

    @Test fun aProgramWithAMediaManagerShowOpensTheShow() {
        val main = startApp()
        // the RBM stand-in lists Garden Hour among the station's programs with its Media Manager show id
        rows(grid(main)).first { it.findViewById<TextView>(R.id.title).text.toString() == "Garden Hour" }.performClick()
        val program = Robolectric.buildActivity(TvProgramActivity::class.java, nextStarted(main, TvProgramActivity::class.java)).setup().get()
        val onDemand = program.findViewById<View>(R.id.schedule)
        // The show button only appears after the program's show is found, so the test waits for
        // it.
        idleUntil(what = "the show button") { onDemand.visibility == View.VISIBLE }
        onDemand.performClick()
        val show = nextStarted(program, ShowActivity::class.java)
        // This getParcelableExtra overload, which takes a class, needs API 33 or later.
        assertEquals(ShowActivity.Arguments("show-garden-hour", "Garden Hour"), show.getParcelableExtra(LAUNCH_ARGS, ShowActivity.Arguments::class.java))
    }

    @Test fun aProgramPageKeepsItsProgramWhenTheScreenTurns() {
        val main = startApp()
        rows(grid(main)).first { it.findViewById<TextView>(R.id.title).text.toString() == "Garden Hour" }.performClick()
        val program = Robolectric.buildActivity(TvProgramActivity::class.java, nextStarted(main, TvProgramActivity::class.java)).setup()
        val title = program.get().findViewById<TextView>(R.id.title).text.toString()
        // a configuration change (the screen turns) builds the page anew, with the same program
        val turned = program.recreate().get()
        assertEquals(title, turned.findViewById<TextView>(R.id.title).text.toString())
    }

    /**
     * A narrow, tall screen: only the carousel's first three entries fit its width.
     */
    @Test @Config(qualifiers = "w411dp-h2400dp")
    fun floridaChannelScheduleOnTheLiveTab() {
        val main = startApp()
        pickStation(main, "Station Two")
        val group = main.findViewById<ViewGroup>(R.id.station_group_view)
        // the schedule is a one-row carousel of the day's entries (seven on a weekday, four at the weekend) and
        // only its first three fit the screen, so the grid is scrolled to the daily call-in show as a listener would
        idleUntil(what = "the Florida schedule") {
            "Florida Channel" in texts(group) && views(group).filterIsInstance<RecyclerView>().any { grid ->
                val entries = grid.adapter as? RssGridAdapter ?: return@any false
                // Gives false until the adapter holds the entry, so idleUntil tries again.
                val callIn = (0 until entries.itemCount).firstOrNull { entries.getItem(it).title == "Lawmakers Call-In" } ?: return@any false
                // The grid is scrolled only when the entry is off screen; the next check sees it
                // once the looper has run.
                if ("Lawmakers Call-In" !in texts(grid)) grid.scrollToPosition(callIn)
                "Lawmakers Call-In" in texts(grid)
            }
        }
    }
}

/**
 * A show's episodes from Media Manager (members-only ones stay locked without a membership), a
 * show of specials only, and a push that names a show.
 */
class PbsShowJobsTest : PbsAppTesting() {
    @Test fun aPushNamingAShowOpensIt() {
        Robolectric.buildService(MessagingService::class.java).create().get().onMessageReceived(RemoteMessage(Bundle().apply {
            // These FCM keys make the message a notification with a title; "controls" carries the
            // app's navigation target.
            putString("gcm.n.e", "1")
            putString("gcm.notification.title", "Garden Hour")
            putString("controls", """{"selectNavigation":"/PbsMmShowId/show-garden-hour"}""")
        }))
        // The posted notification's content intent is what a tap on it would start.
        val tap = shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last().contentIntent).savedIntent
        val show = startApp(tap, "ShowActivity")
        idleUntil(what = "the show") { show.findViewById<View>(R.id.show).findViewById<TextView>(R.id.title).text.toString() == "Garden Hour" }
    }

    @Test fun aShowWithSpecialsOnlyListsThem() {
        startApp()
        // The app is started first, because a screen opened cold sends the user to the launcher.
        val show = Robolectric.buildActivity(ShowActivity::class.java, ShowActivity.starter("show-story-time")).setup().get()
        // no seasons, so no episodes gallery: Media Manager's specials of the show are its videos
        val specials = show.findViewById<View>(R.id.specials).findViewById<RecyclerView>(R.id.grid)
        idleUntil(what = "the specials") { specials.childCount > 0 }
        assertEquals("The Lost Kite", specials.getChildAt(0).findViewById<TextView>(R.id.text).text.toString())
    }

    @Test fun showEpisodes_membersOnlyLocked_publicPlays() {
        // opened from within the started app (a screen opened cold sends the user to the launcher first)
        installMp3Decoder()
        startApp()
        val show = Robolectric.buildActivity(ShowActivity::class.java, ShowActivity.starter("show-garden-hour")).setup().get()
        val episodes = show.findViewById<View>(R.id.episodes)
        val grid = episodes.findViewById<RecyclerView>(R.id.grid)
        // Waits until the adapter has items and the grid has laid out child views.
        idleUntil(what = "the episodes") { (grid.adapter?.itemCount ?: 0) > 0 && grid.childCount > 0 }
        assertEquals("Garden Hour", show.findViewById<View>(R.id.show).findViewById<TextView>(R.id.title).text.toString())
        // wide enough for every thumbnail of the row
        fun items() = grid.run {
            // Measuring and laying out at 4000 px on every call puts the whole row on screen as
            // the adapter now stands.
            measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
            layout(0, 0, 4000, 600)
            (0 until childCount).map { getChildAt(it) }
        }
        // single() fails if a title is missing or shown twice.
        fun item(title: String) = items().single { it.findViewById<TextView>(R.id.text)?.text?.toString() == title }
        // the recent full-length episodes, newest first, members-only ones marked with the Passport icon
        val shown = items().mapNotNull { it.findViewById<TextView>(R.id.text)?.text?.toString() }
        assertEquals(listOf("Pruning", "Planting Trees", "The Winter Garden", "Tomatoes", "Seedlings", "Seeds"), shown)
        assertEquals(View.VISIBLE, item("Tomatoes").findViewById<View>(R.id.passport).visibility)
        // "Not visible" covers both GONE and INVISIBLE.
        assertTrue(item("Planting Trees").findViewById<View>(R.id.passport).visibility != View.VISIBLE)

        // a members-only episode: the player asks for a Passport sign-in and closes, nothing plays
        item("Tomatoes").performClick()
        val locked = nextStarted(show, VideoPlayerActivity::class.java)
        val lockedPlayer = Robolectric.buildActivity(VideoPlayerActivity::class.java, locked).setup().get()
        // The player closes itself once the Passport check denies access.
        idleUntil(what = "the Passport check") { lockedPlayer.isFinishing }
        nextStarted(lockedPlayer, LoginActivity::class.java)

        // a public episode opens the player with its video from Media Manager
        item("Planting Trees").performClick()
        val open = nextStarted(show, VideoPlayerActivity::class.java)
        val args = VideoPlayerActivity.Arguments(open.extras!!)
        // The URL doubles as the failure message, so a wrong path is shown in full.
        assertTrue(args.videoUrl!!, args.videoUrl!!.startsWith(pbs.baseUrl() + "/mm/videos/asset-garden-2-1/public/"))
        val screen = Robolectric.buildActivity(VideoPlayerActivity::class.java, open).setup()
        val player = screen.get()
        // The looper is idled before and after a short pause, so the player's background setup can
        // post its results.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(player.isFinishing)
        assertEquals("Planting Trees", player.findViewById<TextView>(R.id.video_title).text.toString())
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.video_play).visibility)
        // and it plays: the video's HLS playlist from the stream stand-in
        player.findViewById<View>(R.id.video_play).performClick()
        val playing = App.getAudioService()
        // Waits up to 25 s for the episode to play and its position to move past 0.
        assertTrue("timed out waiting for the episode playing", runUntil(25_000) { playing.isPlaying && playing.position > 0 })
        // the listener closes it, and it stops with its screen (so it plays on into no other test)
        screen.pause().stop().destroy()
    }
}

/** The Passport sign-in and the daily MVault check (MVault knows no membership). */
class PbsPassportJobsTest : PbsAppTesting() {
    /** A browser on the device (AppAuth signs in through one): an activity that views http and https pages. */
    private fun installBrowser() {
        val pkg = "org.example.browser"
        val pm = shadowOf(app.packageManager)
        // AppAuth describes a browser by its package's signatures, so the package carries one.
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("0a0b0c"))
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        val browser = ComponentName(pkg, "$pkg.Browser")
        pm.addActivityIfNotPresent(browser)
        // AppAuth's browser lookup matches activities that VIEW http or https with the BROWSABLE
        // category.
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    /**
     * What the browser and Android do with AppAuth's request [forResult] of [host]: AppAuth's
     * management activity opens the page in the browser, the sign-in service answers with a
     * redirect to the app's redirect URI, the app's redirect receiver hands it back to AppAuth,
     * whose result goes to [host]. Returns the redirect the browser followed.
     */
    private fun browse(host: Activity, forResult: Intent): Uri {
        val management = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, forResult).setup()
        // The management activity's first start is the browser's VIEW of the sign-in page.
        val page = shadowOf(management.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        val connection = URL(page.data.toString()).openConnection() as HttpURLConnection
        // The 302 is not followed: its Location is the app's redirect URI, which is handed on
        // below instead.
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        val redirect = Uri.parse(connection.getHeaderField("Location"))
        // Paused and stopped, as when the browser comes to the front.
        management.pause().stop()
        val receiver = Robolectric.buildActivity(PbsAuthRedirectReceiverActivity::class.java, Intent(Intent.ACTION_VIEW, redirect)).setup().get()
        // The receiver forwards the redirect to the management activity; that intent is replayed
        // as a return from the browser, after which it finishes with AppAuth's result.
        management.newIntent(shadowOf(receiver).nextStartedActivity).restart().start().resume()
        assertTrue(management.get().isFinishing)
        // Delivers that result to [host], as onActivityResult would.
        shadowOf(host).receiveResult(forResult, shadowOf(management.get()).resultCode, shadowOf(management.get()).resultIntent)
        return redirect
    }

    /** The next request [host] makes to AppAuth's management activity. */
    private fun nextForResult(host: Activity, what: String): Intent {
        var intent: Intent? = null
        idleUntil(what = what) {
            // Each call takes the request off the queue, so older requests are dropped.
            intent = shadowOf(host).nextStartedActivityForResult?.intent
            // (a redirect handed to it before is passed over)
            intent?.component?.className == AuthorizationManagementActivity::class.java.name && intent?.data == null
        }
        return intent!!
    }

    @Test fun dailyCheck_signInFindsNoMembership() {
        // a user who signed in before (the stand-in's PBS account, without membership)
        val pid = "5f1c0d2e-7a44-4c1b-9a61-2f0e8d3b6c10"
        val passport = Dependencies.get().pbsPassportManager()
        // Signs the profile in directly, without AppAuth.
        passport.login(PbsUserProfileApi.Profile(pid, "viewer@example.org"))
        // the main screen runs the daily check at once: MVault is asked about the user's PBS id
        startApp()
        idleUntil(what = "the daily check") { pbs.mvaultLookups().isNotEmpty() }
        // The server records the MVault lookup by the user's PID.
        assertEquals("uid/$pid", pbs.mvaultLookups().first())
        // MVault knowing no membership, members-only videos stay closed
        assertEquals(PbsPassportManager.AccessState.ACCESS_DENIED, passport.resolvePassportAccess(true))
        assertEquals(PbsPassportManager.AccessState.ACCESS_GRANTED, passport.resolvePassportAccess(false))
        // the user signs out (what the sign-out button leaves behind) and signs in again
        passport.logoff()

        // AppAuth's token request runs on a background task; what it throws there is kept
        val thrown = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions are collected until the finally block puts back the previous
        // handler, so other tests keep it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown += e }
        try {
            installBrowser()
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            login.findViewById<View>(R.id.login_with_pbs).performClick()
            val signIn = browse(login, nextForResult(login, "the sign-in page"))
            // the sign-in service gave the app an authorization code at its login redirect URI
            assertEquals(app.getString(R.string.pbs_auth_login_redirect_uri), signIn.buildUpon().clearQuery().build().toString())
            assertNotNull(signIn.getQueryParameter("code"))
            // AppAuth then asks for the token, but only over https: the stand-in's http token
            // endpoint is refused, so the sign-in goes no further here
            idleUntil(what = "the token request") { thrown.isNotEmpty() }
            // The whole cause chain is searched, since the refusal can arrive wrapped.
            assertTrue(generateSequence(thrown.first()) { it.cause }.any { it.message == "only https connections are permitted" })
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }

        // What the sign-in does with the profile the token gives: the app's MVault check, through
        // the sign-in screen's own use case (the account of the stand-in has no membership)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Reads the private field by name; renaming it breaks this line.
        val check = LoginActivity::class.java.getDeclaredField("checkMvaultUseCase").apply { isAccessible = true }.get(login) as CheckMvaultUseCase
        val result = runBlocking { check.checkProfile(PbsUserProfileApi.Profile(pid, "viewer@example.org")) }
        // This check made a lookup of its own.
        assertEquals(listOf("uid/$pid"), pbs.mvaultLookups().takeLast(1))
        // false: the profile has no membership.
        assertFalse(result.get())
        // no membership: the user is not left signed in
        assertFalse(passport.isUserAuthorized)
        assertEquals(PbsPassportManager.AccessState.LOGIN_REQUIRED, passport.resolvePassportAccess(true))

        // the sign-in screen ends the PBS session and reports that there is no membership
        val view = (login.findViewById<ViewGroup>(android.R.id.content)).let { content ->
            (0 until content.childCount).map { content.getChildAt(it) }.single { it.javaClass.simpleName == "LoginView" }
        }
        // Calls the only method whose name starts with onRequestSuccess, as a finished request
        // would.
        view.javaClass.declaredMethods.single { it.name.startsWith("onRequestSuccess") }.apply { isAccessible = true }.invoke(view, result)
        // That call starts the PBS sign-out through AppAuth.
        val signOut = browse(login, nextForResult(login, "the sign-out page"))
        assertEquals(app.getString(R.string.pbs_auth_logout_redirect_uri), signOut.buildUpon().clearQuery().build().toString())
        fun messages() = ShadowDialog.getShownDialogs().filter { it.isShowing }
            .mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }
        idleUntil(what = "the message") { app.getString(R.string.pbs_mvault_check_failed) in messages() }
    }
}
