package com.calravel

import android.content.DialogInterface
import com.calravel.configuration.SettingsProvider
import com.calravel.pma.StationService
import com.calravel.pra.initialization.Initialization.State
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The core's start-up data (Initialization, StationService): alone in its JVM, since the start
 * blocks an RxJava scheduler thread that the other tests' apps share.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class CoreStartupJobsTest {
    companion object {
        @BeforeClass @JvmStatic fun standIns() { StandIns.start() }
    }

    private val app get() = RuntimeEnvironment.getApplication() as App

    @Test
    fun startLoadsTheGroupOnceTheServerAnswersAndKeepsTheUsersStationsAcrossARestart() {
        // An earlier run left another station as the picked one; the brand station overrides it
        App.getSettings().stationId = 1003
        // Synchronized, since states may be added from other threads while the loop reads them.
        val states = Collections.synchronizedList(mutableListOf<State>())
        app.initialization.state.subscribe { states += it }
        // The server is not up for the first five station group requests: the start tries five
        // times, then offers the listener to retry, who does
        StandIns.start().failStationGroup(5)
        StandIns.runUntil(app, app.packageManager.getLaunchIntentForPackage(app.packageName)!!, 120_000) {
            // Clicks only until RETRY appears, so the start is retried once.
            if (State.CONNECTION_ERROR in states && State.RETRY !in states) {
                ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
                    ?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            }
            State.REQUESTING_REGISTRATION in states
        }

        // then the group is there and the brand asks the listener to register
        assertEquals(listOf(State.STARTED) + List(4) { State.SERVICE_ERROR_RETRY } +
                listOf(State.CONNECTION_ERROR, State.RETRY, State.REQUESTING_REGISTRATION), states.toList())
        // 1001, not the 1003 set above: the brand station wins.
        assertEquals(1001, App.getSettings().stationId)
        assertEquals("Station One", App.getSettings().stationName)
        assertEquals(1001, app.model().primaryStation.id)
        val loaded = app.stationService().getStationGroupFromMem().stations.map { it.id }
        assertEquals(listOf(1001, 1002, 1003, 1004), loaded.sorted())

        // The user moves the first station to the end; after a restart (a new service on the stored
        // settings) the group comes from the server again in the user's order
        app.stationService().moveStation(0, loaded.size - 1)
        val ordered = loaded.drop(1) + loaded.first()
        // A new service that shares nothing in memory with the first, so the order can only come
        // from what was stored.
        val restarted = StationService(app, app.model().rbmWebApi, SettingsProvider(app))
        assertEquals(ordered, restarted.refreshStations().stations.map { it.id })
        assertEquals("Station One", SettingsProvider(app).stationName)
    }
}
