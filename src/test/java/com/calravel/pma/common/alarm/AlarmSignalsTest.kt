/*
 * Drives the alarm path end to end on Robolectric's AlarmManager shadow. A manager created for a
 * target schedules a signal with params. The test then plays the platform's part by handing the
 * saved PendingIntent's intent to AlarmReceiver. The signal arrives, with its params and target,
 * only on that manager's stream. The test then checks that a signal rebuilt with the same params
 * cancels only its matching alarm.
 */
package com.calravel.pma.common.alarm

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.util.Optional

@RunWith(RobolectricTestRunner::class)
class AlarmSignalsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The shadow of the app's AlarmManager, where the test reads the alarms that have been set.
     */
    private val platform = shadowOf(app.getSystemService(android.app.AlarmManager::class.java))

    @Test
    fun signalsAreSetOnThePlatformDeliveredToTheirTargetAndCanceledByTheirParams() {
        val manager = AlarmManagerContext.getSharedInstance(app).createManager("Programs")
        val other = AlarmManagerContext.getSharedInstance(app).createManager("Other")
        // Both streams are recorded from before anything is scheduled, so a signal emitted later
        // can be counted on either one.
        val received = manager.signals().test()
        val receivedByOther = other.signals().test()
        val at = Instant.now().plusSeconds(600)

        manager.createSignal().putParam("title", "Morning News").putParam("station", "WONE").schedule(at)

        // single() also asserts that one schedule set exactly one platform alarm.
        val alarm = platform.scheduledAlarms.single()
        assertEquals(at.toEpochMilli(), alarm.triggerAtMs)
        // What the platform does when the time comes
        AlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)

        received.assertValueCount(1)
        val signal = received.values().single()
        assertEquals(Optional.of("Morning News"), signal.getParam("title"))
        assertEquals(Optional.of("WONE"), signal.getParam("station"))
        assertEquals("Programs", signal.target)
        // The other manager shares the context and differs only by name, so its empty stream shows
        // that signals are routed by target.
        receivedByOther.assertNoValues()

        // A signal built again with the same params cancels the scheduled one
        manager.createSignal().putParam("title", "A").schedule(Instant.now().plusSeconds(60))
        manager.createSignal().putParam("title", "B").schedule(Instant.now().plusSeconds(120))
        // The first alarm is still listed, because the test only called the receiver and never
        // fired it through the shadow, so A and B bring the count to three.
        assertEquals(3, platform.scheduledAlarms.size)

        manager.createSignal().putParam("title", "A").cancel()

        // The alarms are told apart by their intents' data, which carries the params; the title=
        // checks below read it.
        val left = platform.scheduledAlarms.map { shadowOf(it.operation).savedIntent.data.toString() }
        assertEquals(2, left.size)
        assertTrue(left.any { it.contains("title=B") } && left.none { it.contains("title=A") })
    }
}
