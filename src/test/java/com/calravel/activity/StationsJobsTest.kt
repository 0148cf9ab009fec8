package com.calravel.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import com.calravel.App
import com.calravel.R
import com.calravel.StandIns
import com.calravel.pma.feature.main.view.MainActivity
import com.calravel.rbm.Credentials
import com.calravel.commons.connection.http.Httpx
import com.calravel.configuration.SettingsProvider
import com.calravel.pma.StationService
import com.calravel.rbm.RbmApi
import com.calravel.rbm.data.Station
import com.calravel.pra.initialization.Initialization
import com.calravel.commons.android.app.DefaultActivityLifecycleCallbacks
import com.calravel.fragments.EditStationsFragment
import com.calravel.fragments.EditStationsViewModel
import com.calravel.fragments.LoginFragment
import com.calravel.pma.feature.tutorial.interactor.WhenTutorialWatchedUseCase
import com.calravel.pma.feature.favorites.view.FavoriteSelectActivity
import com.calravel.pma.feature.helpandsupport.view.HelpAndSupportFragment
import com.calravel.pma.feature.main.view.AccountSettingsFragment
import com.calravel.pma.feature.maps.view.MapViewActivity
import com.calravel.pma.feature.tutorial.view.TutorialActivity
import com.calravel.pma.feature.tutorial.interactor.ShouldShowTutorialUseCase
import com.google.android.gms.maps.SupportMapFragment
import android.widget.Button
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import org.robolectric.shadows.ShadowDialog
import com.calravel.pma.feature.main.view.live.FavoriteGridAdapter
import android.view.ViewGroup
import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.RoboMenuItem
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * Splash, stations, account and the small screens: the app started from the launcher
 * with `App` as the application and the RBM stand-in, its screens opened the way the app opens them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class StationsJobsTest {
    companion object {
        @BeforeClass @JvmStatic fun standIns() { StandIns.start() }
    }

    /**
     * Read on every use, because Robolectric creates a new application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A registered listener (users.xml), so the start needs no registration form. */
    private fun registered() = App.getSettings().storeCreds(Credentials("listener@example.com", "secret1"))

    private fun launcher(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** Runs the main looper (and real time, for the network and the app's threads) until [done]. */
    private fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        // `done` is checked before idling, so a condition that is already true returns at once. On
        // timeout this throws `IllegalStateException`.
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // the app's clock moves on with the turns (delayed posts, the splash's minimum time)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }


    /** The app's start from the launcher, as a registered listener who has seen the tutorial. */
    private fun startMain(tutorialSeen: Boolean = true): MainActivity {
        registered()
        if (tutorialSeen) WhenTutorialWatchedUseCase.invoke()
        var resumed: Activity? = null
        // Registered before the launch so that the main screen's resume is seen.
        app.registerActivityLifecycleCallbacks(object : DefaultActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { resumed = activity }
        })
        // Each turn idles 100 ms here and another 50 ms in `runUntil`.
        StandIns.runUntil(app, launcher(), 60_000) {
            // the splash stays at least a second: its delayed start of the main screen needs the clock to move
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            resumed is MainActivity
        }
        check(resumed is MainActivity) { "no main screen; start state " + (App.ctx().initialization.state as BehaviorSubject).value }
        return resumed as MainActivity
    }

    /** The next activity the app started of this type (other starts, such as permission requests, passed over). */
    private fun started(type: Class<out Activity>): Intent? =
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }

    /** Opens a menu screen the way the app's menu does and returns it once shown. */
    private fun <T : Fragment> open(main: MainActivity, type: Class<T>, shownBefore: T? = null): T {
        App.ctx().navigation.router.navigate(type)
        var found: T? = null
        idleUntil {
            // Skipping `shownBefore` makes a reopen return the new fragment, not the old instance
            // still held by the fragment manager.
            found = main.supportFragmentManager.fragments.filterIsInstance(type).firstOrNull { it !== shownBefore }
            found?.isResumed == true
        }
        return found!!
    }

    @Test
    fun serverDownShowsConnectionErrorAfterRetriesAndRetryStarts() {
        val rbmUrl = RbmApi.config.baseUrl
        val loopback = InetAddress.getLoopbackAddress()
        // The socket takes a free loopback port and is closed again, so the URL points at a port
        // nothing listens on and connections are refused.
        RbmApi.config.baseUrl = ServerSocket(0, 0, loopback).use { "http://${loopback.hostAddress}:${it.localPort}" }
        // The retry delays run on a test clock the loop below moves on by one delay a turn
        val clock = TestScheduler()
        // Work scheduled on `Schedulers.newThread()` now runs on `clock`, so each retry delay
        // waits until `advanceTimeBy` moves past it.
        RxJavaPlugins.setNewThreadSchedulerHandler { clock }
        try {
            registered()
            val splash = StandIns.runUntil(app, launcher(), 30_000) {
                // Each turn moves the test clock 5 seconds.
                clock.advanceTimeBy(5, TimeUnit.SECONDS)
                ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true
            }
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals(app.getString(R.string.no_network_title), shadowOf(dialog).title)
            // a failed load that will be tried again tells so
            assertTrue(ShadowToast.showedToast(app.getString(R.string.connection_error_retry)))
            assertTrue(splash is InitialActivity)

            // The server is back: Retry starts again on the same screen and goes on to the main screen
            RbmApi.config.baseUrl = rbmUrl
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { splash.isFinishing }
            // The splash itself starts the main screen.
            assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        } finally {
            // Restored in `finally` because `RbmApi.config` outlives this test; a null handler
            // puts the default scheduler back.
            RbmApi.config.baseUrl = rbmUrl
            RxJavaPlugins.setNewThreadSchedulerHandler(null)
        }
    }

    @Test
    fun pickerListsStationsByTabSearchAndDistanceAndSetsThePrimaryStation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        // InitialActivity's "select station" asks for the primary station this way
        val picker = Robolectric.buildActivity(AddStationActivity::class.java,
            Intent(app, AddStationActivity::class.java).putExtra(App.keys.extra("SELECT_STATION"), true)).setup().get()
        // the app's start, which the picker's creation begins, has set the brand station
        val start = App.ctx().initialization.state as BehaviorSubject
        // The picker's list depends on the brand station that the start sets, so this waits for
        // the start to complete or to ask for registration.
        idleUntil { start.hasComplete() || start.value == Initialization.State.REQUESTING_REGISTRATION }
        val list = picker.findViewById<ListView>(R.id.list)
        // The adapter mixes distance headers (strings) with stations; `ids()` drops the headers.
        fun shown() = (0 until list.adapter.count).map { list.adapter.getItem(it) }
        fun ids() = shown().filterIsInstance<Station>().map { it.id }
        // `shown()` and `ids()` may only be called after this point, because the adapter is null
        // until the stations load.
        idleUntil { list.adapter != null }

        assertEquals(setOf(1001, 1002, 1003, 1004, 2001, 2002), ids().toSet())
        // The tabs row is the indicator's first child: 0 is all stations, 1 News/Talk, 2 Music, 3
        // Local.
        val tabs = picker.findViewById<android.view.ViewGroup>(R.id.indicator).getChildAt(0) as android.view.ViewGroup
        tabs.getChildAt(1).performClick() // News/Talk
        assertEquals(setOf(1002, 2001), ids().toSet())
        tabs.getChildAt(2).performClick() // Music
        assertEquals(setOf(1001, 1003, 2002), ids().toSet())

        // the search narrows the tab's stations (name, display name or tagline)
        val search = shadowOf(picker).optionsMenu.getItem(0).actionView as SearchView
        search.setQuery("bluegrass", false)
        // The search applies within the Music tab, where only 2002 matches "bluegrass".
        assertEquals(listOf(2002), ids())

        // Local: the stations with a place, nearest first, within 100 miles then within 250
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        tabs.getChildAt(3).performClick()
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 41.0; longitude = -90.0 }
        // The fix is simulated again on every turn, because the adapter switches only after a
        // location reaches a listener that may register late.
        idleUntil {
            shadowOf(locations).simulateLocation(here)
            list.adapter is com.calravel.component.LocalStationAdapter
        }
        assertEquals(listOf(app.getString(R.string.dinstance100), "Station Five", "Station One",
            app.getString(R.string.dinstance250), "Station Four"),
            shown().map { (it as? Station)?.name ?: it })

        // choosing one makes it the primary station
        list.performItemClick(null, 1, list.adapter.getItemId(1))
        // Position 0 is the 100-mile header and position 1 is Station Five, so its id 2002 becomes
        // the primary station.
        assertEquals(2002, App.getSettings().stationId)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertTrue(picker.isFinishing)
    }

    /**
     * `App` must be instrumented for the shadow of its static `restart` to take effect.
     */
    @Test
    @Config(shadows = [RestartRecorder::class], instrumentedPackages = ["com.calravel.App"])
    fun stationLoginKeepsTheListenerOnlyWithTheRightPassword() {
        System.setProperty("stationsApi.baseUrl", RbmApi.config.baseUrl)
        val main = startMain()
        var fragment = open(main, LoginFragment::class.java)
        fun login(name: String, password: String, expectRestart: Boolean) {
            // Success is shown by the count rising above its value before this attempt, because
            // `restarts` is never reset between tests.
            val restarts = RestartRecorder.restarts
            idleUntil { fragment.requireView().findViewById<View>(R.id.content).isShown }
            val view = fragment.requireView()
            view.findViewById<EditText>(R.id.login_name).setText(name)
            view.findViewById<EditText>(R.id.password).setText(password)
            view.findViewById<View>(R.id.login_button).performClick()
            // `showedToast` looks at every toast shown so far, so `reset()` before the second
            // round keeps the first failure from counting again.
            if (expectRestart) idleUntil { RestartRecorder.restarts > restarts }
            else idleUntil { ShadowToast.showedToast(app.getString(R.string.authenticated_failed)) }
        }

        // The group's members-only feed answers the listener's RBM login (users.xml)
        login("listener@example.com", "wrong", expectRestart = false)
        assertTrue(App.getSettings().userLogin.isNullOrEmpty())
        login("listener@example.com", "secret1", expectRestart = true)
        assertEquals("listener@example.com", App.getSettings().userLogin)
        assertTrue(App.ctx().model().isRbmUserAuthorized)

        // A station with authenticated live content asks the stations API for its member's code
        App.getSettings().userLogin = ""
        // Adding 2002, a station with authenticated live content, makes the login go to the
        // stations API.
        App.ctx().stationService().addUserStation(App.ctx().stationService().getStation(2002))
        ShadowToast.reset()
        // Passing the old fragment makes `open` wait for the new instance.
        fragment = open(main, LoginFragment::class.java, fragment)
        login("fan@example.com", "1234", expectRestart = false)
        assertTrue(App.getSettings().userLogin.isNullOrEmpty())
        login("fan@example.com", "2002", expectRestart = true)
        assertEquals("fan@example.com", App.getSettings().userLogin)
        // The stored password is the member's code.
        assertEquals("2002", App.getSettings().userPassword)
    }

    @Test
    @Config(shadows = [RestartRecorder::class], instrumentedPackages = ["com.calravel.App"])
    fun leavingTheLoginScreenWhileTheCheckRunsKeepsTheLogin() {
        val main = startMain()
        val fragment = open(main, LoginFragment::class.java)
        idleUntil { fragment.requireView().findViewById<View>(R.id.content).isShown }
        val view = fragment.requireView()
        view.findViewById<EditText>(R.id.login_name).setText("listener@example.com")
        view.findViewById<EditText>(R.id.password).setText("secret1")
        view.findViewById<View>(R.id.login_button).performClick()
        // the listener leaves the screen before the answer comes
        main.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        // The login must still be stored even though the fragment was removed before the answer
        // came.
        idleUntil { App.getSettings().userLogin == "listener@example.com" }
        assertTrue(!main.isFinishing)
    }

    @Test
    fun editedStationsStayInTheirOrder() {
        val main = startMain()
        val edit = open(main, EditStationsFragment::class.java)
        // Add: the picker (not for the primary station) hands the chosen station back
        fun add(name: String) {
            edit.onOptionsItemSelected(RoboMenuItem(R.id.menu_add_station))
            // This takes the request, and its intent is what `receiveResult` must be given back.
            val request = shadowOf(main).nextStartedActivityForResult
            // Built from the request's intent, so the picker is not in primary-station mode.
            val picker = Robolectric.buildActivity(AddStationActivity::class.java, request.intent).setup().get()
            val list = picker.findViewById<ListView>(R.id.list)
            idleUntil { list.adapter != null }
            val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? Station)?.name == name }
            list.performItemClick(null, position, list.adapter.getItemId(position))
            idleUntil { picker.isFinishing }
            shadowOf(main).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        }
        add("Station Four")
        add("Station Five")
        val vm = ViewModelProvider(edit)[EditStationsViewModel::class.java]
        // Station Four (2001) and Station Five (2002) are appended in the order they were added.
        assertEquals(listOf(1001, 1002, 1003, 1004, 2001, 2002), vm.stations.map { it.id })

        // Move Station Five above Station Four; the group's stations can't be selected for deletion
        vm.moveStation(5, 4)
        // Measure and layout are needed for `findViewHolderForAdapterPosition` to find bound
        // holders; without them it returns null.
        val list = edit.requireView() as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // After `moveStation(5, 4)` the order is 1001 to 1004, 2002, 2001. Position 0 is a group
        // station and cannot be selected; position 5 is now 2001, which is deleted.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        list.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        edit.onOptionsItemSelected(RoboMenuItem(R.id.menu_delete_stations))
        assertEquals(listOf(1001, 1002, 1003, 1004, 2002), vm.stations.map { it.id })

        // kept: the stored order, and the list built again from the server with it
        assertEquals(listOf(1001, 1002, 1003, 1004, 2002), App.getSettings().allStationIds)
        // A fresh build from the server keeps the stored order.
        assertEquals(listOf(1001, 1002, 1003, 1004, 2002), App.ctx().stationService().refreshStations().stations.map { it.id })
    }

    @Test
    fun addedStationStaysWhenItsLoadFailsOnce() {
        startMain()
        App.ctx().stationService().addUserStation(App.ctx().stationService().getStation(2002))
        // after a restart the network fails once, on the added station's request
        var failing = true
        // Only the first request for station 2002 fails; every later request goes through.
        val failOnce = Interceptor { chain ->
            if (failing && chain.request().url.queryParameter("station_id") == "2002") {
                failing = false
                throw IOException("Network is unreachable")
            }
            chain.proceed(chain.request())
        }
        Httpx.modifyClient { it.addInterceptor(failOnce) }
        // A new service over the same API and settings stands for the app after a restart.
        val restarted = StationService(app, App.ctx().model().rbmWebApi, SettingsProvider(app))
        // The failing refresh may throw; only the state it leaves behind matters.
        runCatching { restarted.refreshStations() }
        Httpx.modifyClient { it.interceptors().remove(failOnce) }
        // The second refresh still lists 2002, and last.
        assertEquals(2002, restarted.refreshStations().stations.last().id)
    }

    @Test
    fun favoriteChosenInThePickerShowsOnTheLiveTab() {
        // a station whose live page is the list of its layouts (see the report on the news river page)
        App.getSettings().selectedStationId = 1002
        val main = startMain()
        val instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
        fun favoritesGrid(): RecyclerView {
            // The window is laid out so that the grid is attached and has bound items.
            val root = main.window.decorView
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            fun find(v: View): RecyclerView? = if (v is RecyclerView && v.adapter is FavoriteGridAdapter) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            var grid: RecyclerView? = null
            // Searched again on each turn, because the grid appears only once the live tab has
            // loaded.
            idleUntil { grid = find(root); grid != null }
            return grid!!
        }
        // The live tab's favorites: only the tile that adds one
        var grid = favoritesGrid()
        assertEquals(1, grid.adapter!!.itemCount)
        // The grid's own layout binds holder 0 so that it can be clicked.
        grid.layout(0, 0, 1080, 400)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val pick = started(FavoriteSelectActivity::class.java)!!

        // The picker lists the station's programs; checking one makes it a favorite
        instrumentation.callActivityOnPause(main)
        instrumentation.callActivityOnStop(main)
        val picker = Robolectric.buildActivity(FavoriteSelectActivity::class.java, pick).setup()
        val list = picker.get().findViewById<ListView>(R.id.list)
        idleUntil { list.adapter != null }
        val title = list.adapter.getItem(0) as String
        list.performItemClick(null, 0, list.adapter.getItemId(0))
        picker.pause().stop().destroy()

        // back on the live tab it shows before the add tile
        instrumentation.callActivityOnRestart(main)
        instrumentation.callActivityOnStart(main)
        instrumentation.callActivityOnResume(main)
        grid = favoritesGrid()
        // The count is 2: the new favorite plus the add tile.
        assertEquals(2, grid.adapter!!.itemCount)
        val station = App.ctx().model().getStation(1002)!!
        assertEquals(listOf(title), App.ctx().model().getFavoriteManger(station).favorites.map { it.program.title })
    }

    @Test
    fun accountDeletionIsRequestedAndLogsOut() {
        val main = startMain()
        val account = open(main, AccountSettingsFragment::class.java).requireView()
        val delete = account.findViewById<Button>(R.id.account_delete_button)
        assertTrue(delete.isEnabled)
        delete.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the request is handed to the account-deletion storage, then the listener is logged out
        idleUntil { App.getSettings().restoreCreds() == null }
        assertTrue(App.getSettings().isAccountDeletionRequested)
        // The button stays disabled once the deletion has been requested.
        assertTrue(!delete.isEnabled)
    }

    @Test
    fun startAfterTheRequestedDeletionSaysTheAccountIsGone() {
        // the server no longer knows the (unregistered) listener: the deletion is done
        App.getSettings().setAccountDeletionRequested(true)
        StandIns.runUntil(app, launcher(), 30_000) { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.account_deletion_account_was_deleted),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun tutorialOnceAndHelpOpensAboutAndTutorial() {
        // The first start shows the tutorial; leaving it marks it seen, so the next resume doesn't
        val main = startMain(tutorialSeen = false)
        val first = started(TutorialActivity::class.java)
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, first).setup().get()
        // The tutorial's content view is a `ViewPager2`.
        val pages = (tutorial.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewPager2).adapter!!.itemCount
        assertTrue(pages > 0)
        tutorial.onBackPressed()
        assertTrue(tutorial.isFinishing)
        assertTrue(!ShouldShowTutorialUseCase.invoke())

        // Help & support lists its entries and opens About (with the version) and the tutorial again
        val help = open(main, HelpAndSupportFragment::class.java).requireView().findViewById<ListView>(R.id.list)
        fun entry(title: Int) {
            // Entries are found by their title text, and the position is passed as the item id.
            val position = (0 until help.adapter.count).first { help.adapter.getItem(it) == app.getString(title) }
            help.performItemClick(null, position, position.toLong())
        }
        entry(R.string.about)
        val about = Robolectric.buildActivity(AboutActivity::class.java, started(AboutActivity::class.java)).setup().get()
        // The version text must equal this exact string.
        assertEquals("6.2.31", about.findViewById<TextView>(R.id.version_text).text.toString())
        entry(R.string.help_tutorial)
        assertTrue(started(TutorialActivity::class.java) != null)
    }

    @Test
    fun mapShowsTheNamedPlace() {
        MapViewActivity.start(startMain(), 41.5f, -90.5f, "Station One", "Riverton")
        val map = Robolectric.buildActivity(MapViewActivity::class.java, started(MapViewActivity::class.java)).setup().get()
        assertEquals("Station One", map.supportActionBar!!.title)
        assertTrue(map.supportFragmentManager.findFragmentById(R.id.map) is SupportMapFragment)
    }
}

/** App.restart ends the process (System.exit); here it is only counted. */
@Implements(App::class)
class RestartRecorder : org.robolectric.shadows.ShadowApplication() {
    companion object {
        @JvmField var restarts = 0
        @Implementation @JvmStatic fun restart(context: Context) { restarts++ }
    }
}
