/*
 * toggle starts or stops capture into the record file with the current RecorderConfig, which is
 * the first candidate until applyConfig replaces it. isOn is true exactly while a started
 * MediaRecorder is held. state emits each change and replays the latest to new subscribers. A
 * recorder that fails to start is released and reported as a capture error. Stopping releases the
 * recorder whatever happens and emits false, even when the capture was unusable.
 */
package com.calravel.pma.feature.messagerecording.data

import android.media.MediaRecorder
import android.util.Log
import com.calravel.pma.feature.messagerecording.data.util.Toggleable
import com.calravel.pma.feature.messagerecording.entity.VoiceRecorder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.io.File

/**
 * Records the microphone into [record] while on.
 */
class Recorder(private val record: File, private val callback: VoiceRecorder.Callback) : Toggleable {

    private val state = BehaviorSubject.createDefault(false)
    private var config: RecorderConfig = RecorderConfig.CANDIDATES.first()
    private var mediaRecorder: MediaRecorder? = null

    override val isOn: Boolean get() = mediaRecorder != null

    override fun updates(): Observable<Boolean> = state

    /**
     * The set-up found by [RecorderConfigChecker]; used from the next recording on.
     */
    fun applyConfig(config: RecorderConfig) {
        // A recording already running keeps the config it started with; turnOn reads config anew
        // each time.
        this.config = config
    }

    override fun toggle() {
        if (isOn) turnOff() else turnOn()
    }

    private fun turnOn() {
        val recorder = MediaRecorder()
        try {
            config.applyTo(recorder, record)
            recorder.prepare()
            recorder.start()
            // Held only after start succeeds, so on failure isOn stays false and turnOff has
            // nothing to stop.
            mediaRecorder = recorder
            state.onNext(true)
        } catch (e: Exception) {
            Log.e(TAG, "Can't start recording", e)
            recorder.release()
            callback.onCaptureError()
        }
    }

    override fun turnOff() {
        val recorder = mediaRecorder ?: return
        // Cleared first, so isOn reads false even if stop throws.
        mediaRecorder = null
        try {
            recorder.stop()
        } catch (e: RuntimeException) {
            // Stopped with no audio captured: the record is not usable
            Log.w(TAG, "Recording stopped without data", e)
            record.delete()
            callback.onCaptureError()
        } finally {
            recorder.release()
        }
        // Emitted after release, whether or not stop succeeded.
        state.onNext(false)
    }

    private companion object {
        const val TAG = "Recorder"
    }
}
