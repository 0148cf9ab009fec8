package com.calravel.pma.feature.messagerecording.data

import android.media.MediaRecorder
import com.calravel.pma.feature.messagerecording.data.util.InputTester
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.io.File

/**
 * Finds a recorder set-up that works on this device by recording a moment into [record] with each
 * candidate in turn (blocking: run it off the main thread).
 */
class RecorderConfigChecker(private val record: File) {

    /**
     * Only the config from the tester's result pair is kept.
     */
    fun run(): Single<RecorderConfig> =
        InputTester.run(Observable.fromIterable(RecorderConfig.CANDIDATES)) { config ->
            Single.fromCallable { tryRecording(config) }
        }.map { it.first }

    private fun tryRecording(config: RecorderConfig) {
        // Any exception from here fails this candidate's Single.
        val recorder = MediaRecorder()
        try {
            config.applyTo(recorder, record)
            recorder.prepare()
            recorder.start()
            // Records for 300 ms so that stop has data; stop throws if no audio was captured.
            Thread.sleep(TRIAL_MS)
            recorder.stop()
        } finally {
            // Released on success or failure, before the next candidate creates its own recorder.
            recorder.release()
        }
    }

    private companion object {
        const val TRIAL_MS = 300L
    }
}
