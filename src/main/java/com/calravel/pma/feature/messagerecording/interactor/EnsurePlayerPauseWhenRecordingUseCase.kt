package com.calravel.pma.feature.messagerecording.interactor

import com.calravel.App
import com.calravel.pma.feature.messagerecording.entity.VoiceRecorder

/**
 * Pauses the radio while a message is being recorded.
 *
 * @param onPlayerPaused called when playback was paused for the recording
 */
class EnsurePlayerPauseWhenRecordingUseCase(
    private val voiceRecorder: VoiceRecorder,
    private val onPlayerPaused: () -> Unit,
) {
    operator fun invoke() {
        // Does nothing unless recording. onPlayerPaused fires only when this call paused a player
        // that was playing.
        if (!voiceRecorder.isRecording) return
        val player = App.getAudioService()
        if (player.isPlaying) {
            player.pause()
            onPlayerPaused()
        }
    }
}
