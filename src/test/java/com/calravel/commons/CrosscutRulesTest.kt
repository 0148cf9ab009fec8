/*
 * Checks rules that span several parts of the app: local broadcasts through BaseApp,
 * NpDataFormat's grouping flags, Scheduler's timed work gated by tokens, and how Underwriting
 * copies extras into its visual ads. CrosscutTestApp is installed by Robolectric as the
 * application, so the broadcast test can cast to BaseApp. Broadcast and scheduled delivery both
 * happen on the main looper. The tests idle it explicitly, and idleFor moves the paused clock
 * forward.
 */
package com.calravel.commons

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.calravel.commons.android.app.BaseApp
import com.calravel.commons.android.app.Scheduler
import com.calravel.rbm.data.NpDataFormat
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.VisualAd
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * An empty subclass is enough, because the tests use only BaseApp's own behavior and the Config
 * annotation needs a concrete class.
 */
class CrosscutTestApp : BaseApp()

@RunWith(RobolectricTestRunner::class)
@Config(application = CrosscutTestApp::class)
class CrosscutRulesTest {

    @Test fun localBroadcastsReachOnlyRegisteredReceivers() {
        val app = RuntimeEnvironment.getApplication() as BaseApp
        val received = mutableListOf<String>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received += intent.action!!
            }
        }
        // The receiver listens for actions "a" and "b".
        app.registerLocalReceiver(receiver, "a", "b")
        // sendLocalBroadcast returns whether any receiver matched: true for "b", false for the
        // unmatched "c".
        assertTrue(app.sendLocalBroadcast(Intent("b")))
        assertFalse(app.sendLocalBroadcast(Intent("c")))
        // Delivery waits on the main looper, so received stays empty until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("b"), received)

        app.unregisterLocalReceiver(receiver)
        // After unregistering, even "a" finds no receiver, and nothing more is recorded.
        assertFalse(app.sendLocalBroadcast(Intent("a")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("b"), received)
    }

    @Test fun nowPlayingFormatsSortIntoDailySnapshotXmlJson() {
        // The daily and snapshot sets do not overlap, and neither do the XML and JSON sets.
        // NPR_COMPOSER_DATA counts as snapshot JSON, and ICY_METADATA belongs to none of the four
        // groups.
        assertEquals(setOf(NpDataFormat.MAPPING_DAILY_XML, NpDataFormat.MAPPING_DAILY_JSON),
            NpDataFormat.values().filter { it.isDaily }.toSet())
        assertEquals(setOf(NpDataFormat.MAPPING_SNAPSHOT_XML, NpDataFormat.MAPPING_SNAPSHOT_JSON, NpDataFormat.NPR_COMPOSER_DATA),
            NpDataFormat.values().filter { it.isSnapshot }.toSet())
        assertEquals(setOf(NpDataFormat.MAPPING_SNAPSHOT_XML, NpDataFormat.MAPPING_DAILY_XML),
            NpDataFormat.values().filter { it.isXml }.toSet())
        assertEquals(setOf(NpDataFormat.MAPPING_SNAPSHOT_JSON, NpDataFormat.MAPPING_DAILY_JSON, NpDataFormat.NPR_COMPOSER_DATA),
            NpDataFormat.values().filter { it.isJson }.toSet())
        assertFalse(NpDataFormat.ICY_METADATA.isSnapshot || NpDataFormat.ICY_METADATA.isDaily)
    }

    @Test fun scheduledWorkRunsAtItsTimeOnlyForRegisteredTokens() {
        val scheduler = Scheduler()
        val token = Any()
        var runs = 0
        // This task is scheduled before the token is registered, so it is dropped and never runs.
        scheduler.scheduleAtTime(token, { runs++ }, System.currentTimeMillis() + 1000)
        scheduler.register(token)
        // Due one second ahead: after 500 ms nothing has run, and after 1100 ms in total only this
        // registered task has run once.
        scheduler.scheduleAtTime(token, { runs++ }, System.currentTimeMillis() + 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(0, runs)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(1, runs)

        scheduler.scheduleAtTime(token, { runs++ }, System.currentTimeMillis() + 1000)
        // Unregistering the token also cancels work already pending for it, so runs stays at 1
        // after two more seconds.
        scheduler.unregister(token)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, runs)
    }

    @Test fun underwritingExtrasReachItsVisualAds() {
        val ad = VisualAd()
        val underwriting = Underwriting().apply {
            underwritingId = "42"
            campaignName = "Spring drive"
            visualAds = mutableListOf(ad)
        }
        // fill puts the station's id (as a string) and name into each visual ad's extras, next to
        // the underwriting's own id and campaign name.
        underwriting.extras.fill(Station().apply { id = 7; name = "KXYZ" })
        with(ad.extras()) {
            assertEquals("42", underwritingId)
            assertEquals("Spring drive", underwritingName)
            assertEquals("7", stationId)
            assertEquals("KXYZ", stationName)
        }
    }
}
