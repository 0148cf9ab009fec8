/*
 * Contract for recording a voice message to a file and replaying it, exposing State both as a
 * current value and as an Observable of changes.
 */
package com.calravel.pma.feature.messagerecording.entity

import android.net.Uri
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import java.io.File

interface VoiceRecorder {

    /**
     * Provides the file the user record is stored in.
     */
    val recordUri: Uri?

    val record: File

    /**
     * The maximum record duration.
     */
    val recordMaxDuration: Long?

    val isRecording: Boolean

    val isPlaying: Boolean

    fun toggleRecording()

    fun toggleReplay()

    fun reset()

    fun tuneRecorder(): Completable

    val callback: Callback?

    val state: State

    val stateUpdates: Observable<State>

    enum class State {
        INITIALIZING, IDLE, RECORDING, REPLAYING
    }

    interface Callback {
        /**
         * Both hooks default to doing nothing, so implementers override only the errors they
         * handle.
         */
        fun onCaptureError() = Unit
        fun onPlaybackError() = Unit
    }
}
