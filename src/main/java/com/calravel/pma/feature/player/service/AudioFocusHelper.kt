/*
 * Requests and abandons media audio focus, and pauses or resumes the app's audio service when
 * focus changes. request() and cancel() act on one shared AudioFocusRequestCompat, whose listener
 * runs on the handler's thread. The listener records the time of a transient loss in
 * timeOfLastLossTrans. On regaining focus it resumes only if that loss is under 15 seconds old,
 * then clears the time. cancel() reads the same time and keeps focus registered inside that
 * window.
 */
package com.calravel.pma.feature.player.service

import android.content.Context
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
import android.os.Handler
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.calravel.App
import com.calravel.pma.feature.player.Player
import com.calravel.pma.feature.player.view.VideoPlayerView

class AudioFocusHelper(ctx: Context) {

    companion object {
        private const val TAG = "AudioFocusHelper"

        // Period after a transient focus loss during which regaining focus resumes playback
        // and cancel() keeps the focus request.
        private const val AUDIOFOCUS_LOSS_TRANSIENT_TIMEOUT = 15 * 1000L // 15sec
    }

    private val audioManager: AudioManager =
        requireNotNull(ContextCompat.getSystemService(ctx, AudioManager::class.java))
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the helper must
     * be created on a looper thread, and focus callbacks arrive there.
     */
    private val handler = Handler()

    private val afListener =
        OnAudioFocusChangeListener { focusChange: Int ->
            val audioService: Player = App.getAudioService()
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // Example: a loss at t and a gain at t+10s gives 10000 < 15000, so playback
                    // resumes; a gain at t+20s does not resume.
                    if (isLastLossTransient()) {
                        audioService.resume()
                    }
                    // Clearing afterwards stops a later GAIN from resuming because of an old loss.
                    resetLossTransient()
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    setupLossTransient()
                    audioService.pause()
                }

                // Ducking is deliberately ignored, so playback continues unchanged.
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {}
                AudioManager.AUDIOFOCUS_LOSS -> {
                    // A permanent loss pauses every player except one that
                    // VideoPlayerView.isYouTube reports as YouTube.
                    if (!VideoPlayerView.isYouTube(audioService)) {
                        audioService.pause()
                    }
                }

                else -> Log.w(TAG, "Unexpected value: $focusChange")
            }
        }

    private val afRequest: AudioFocusRequestCompat = AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN)
        .setWillPauseWhenDucked(true)
        .setOnAudioFocusChangeListener(afListener, handler)
        .setAudioAttributes(
            AudioAttributesCompat.Builder()
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .build()
        )
        .build()

    fun request() {
        // Abandoning first drops any earlier hold of the same request, so each call starts a fresh
        // request.
        AudioManagerCompat.abandonAudioFocusRequest(audioManager, afRequest)
        AudioManagerCompat.requestAudioFocus(audioManager, afRequest)
    }

    fun cancel() {
        // Inside the transient window the request stays registered, so the listener can still
        // receive the GAIN that resumes playback.
        if (!isLastLossTransient()) {
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, afRequest)
        }
    }

    /**
     * 0 means no pending transient loss; the elapsed time is then the full epoch milliseconds, far
     * above the timeout.
     */
    private var timeOfLastLossTrans: Long = 0L
    private fun setupLossTransient() {
        timeOfLastLossTrans = System.currentTimeMillis()
    }

    private fun resetLossTransient() {
        timeOfLastLossTrans = 0L
    }

    private fun isLastLossTransient(): Boolean {
        val timePassed = System.currentTimeMillis() - timeOfLastLossTrans
        return timePassed < AUDIOFOCUS_LOSS_TRANSIENT_TIMEOUT
    }

}
