/*
 * toggle starts playback of the record file or stops it. isOn is true exactly while a started
 * MediaPlayer is held. state mirrors that and replays the latest value to new subscribers.
 * Completion calls turnOff, which releases the player and emits false. A failed start releases the
 * player and reports a playback error instead.
 */
package com.calravel.pma.feature.messagerecording.data

import android.media.MediaPlayer
import android.util.Log
import com.calravel.pma.feature.messagerecording.data.util.Toggleable
import com.calravel.pma.feature.messagerecording.entity.VoiceRecorder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.io.File

/**
 * Plays [record] back while on; turns itself off at the end.
 */
class Player(private val record: File, private val callback: VoiceRecorder.Callback) : Toggleable {

    private val state = BehaviorSubject.createDefault(false)
    private var mediaPlayer: MediaPlayer? = null

    override val isOn: Boolean get() = mediaPlayer != null

    override fun updates(): Observable<Boolean> = state

    override fun toggle() {
        if (isOn) turnOff() else turnOn()
    }

    private fun turnOn() {
        val player = MediaPlayer()
        try {
            player.setDataSource(record.absolutePath)
            player.setOnCompletionListener { turnOff() }
            player.prepare()
            player.start()
            // Kept only after start succeeds, so a failure leaves isOn false and emits nothing.
            mediaPlayer = player
            state.onNext(true)
        } catch (e: Exception) {
            Log.e(TAG, "Can't play the record", e)
            player.release()
            callback.onPlaybackError()
        }
    }

    override fun turnOff() {
        val player = mediaPlayer ?: return
        // Cleared before release, so a repeat call returns at the first line.
        mediaPlayer = null
        player.release()
        state.onNext(false)
    }

    private companion object {
        const val TAG = "Player"
    }
}
