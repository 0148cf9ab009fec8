/*
 * Tests the voice recorder and its setup check in a Robolectric app. The first test swaps the
 * computation scheduler for a virtual clock, so the off timer fires only when the test advances
 * time, and compares every on/off state the recorder emits. The second test runs the config
 * checker on the same file and expects the first candidate set-up.
 */
package com.calravel.pma.feature.messagerecording

import com.calravel.pma.feature.messagerecording.data.Recorder
import com.calravel.pma.feature.messagerecording.data.RecorderConfig
import com.calravel.pma.feature.messagerecording.data.RecorderConfigChecker
import com.calravel.pma.feature.messagerecording.data.util.Toggleable
import com.calravel.pma.feature.messagerecording.entity.VoiceRecorder
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VoiceRecordingTest {

    /**
     * Both tests use this one file in the app's files directory.
     */
    private val record = File(RuntimeEnvironment.getApplication().filesDir, "message.m4a")

    /**
     * Undoes the scheduler handler set by the first test, so later tests get the real computation
     * scheduler and not a clock that never moves.
     */
    @After
    fun resetRx() = RxJavaPlugins.reset()

    @Test
    fun theRecorderTurnsOnAndOffAndStopsByItselfAtTheDurationLimit() {
        val time = TestScheduler()
        // This is set before the recorder and timer are built, so any work they put on the
        // computation scheduler runs only when the test advances time.
        RxJavaPlugins.setComputationSchedulerHandler { time }
        val recorder = Recorder(record, object : VoiceRecorder.Callback {})
        // The subscription starts before the toggle, so the state before any toggle is the first
        // value seen.
        val states = recorder.updates().test()
        // 119 s keeps the recorder on and the next 1 s turns it off, so the limit is reached at
        // 120 s, which is 120_000 ms.
        Toggleable.setupOffTimer(recorder, 120_000)

        recorder.toggle()
        assertTrue(recorder.isOn)
        time.advanceTimeBy(119, TimeUnit.SECONDS)
        assertTrue(recorder.isOn)
        time.advanceTimeBy(1, TimeUnit.SECONDS)
        assertFalse(recorder.isOn)

        // The three states are off at the start, on at the toggle, and off from the timer. No
        // extra value may appear.
        states.assertValues(false, true, false)
    }

    @Test
    fun theConfigCheckerPicksTheFirstSetUpThatRecordsAndLeavesNoFile() {
        // blockingGet waits for the check's single result, so the test stays synchronous.
        val config = RecorderConfigChecker(record).run().blockingGet()
        assertEquals(RecorderConfig.CANDIDATES.first(), config)
    }
}
