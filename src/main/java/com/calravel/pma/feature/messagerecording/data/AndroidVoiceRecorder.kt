/*
 * Implements VoiceRecorder with a Recorder and a Player that share one file. It publishes a single
 * state stream starting at IDLE. Updates from both workers are merged and turned into RECORDING,
 * REPLAYING or IDLE by reading each worker's isOn, and repeated values are dropped. Recording and
 * replay never run together: toggling recording turns the player off, and replay is refused while
 * recording or when the file is missing.
 */
package com.calravel.pma.feature.messagerecording.data

import android.content.Context
import android.net.Uri
import android.util.Log

import com.calravel.pma.feature.messagerecording.data.util.getUriForFile
import com.calravel.pma.feature.messagerecording.data.util.Toggleable
import com.calravel.pma.feature.messagerecording.entity.VoiceRecorder

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File

class AndroidVoiceRecorder(
        context: Context,
        override val recordMaxDuration: Long?,
        override val record: File,
        override val callback: VoiceRecorder.Callback) : VoiceRecorder {
    private val recorder: Recorder
    private val player: Player
    private val uri: Uri

    /**
     * A BehaviorSubject keeps the latest value, so the state getter and late subscribers see the
     * current state.
     */
    override val stateUpdates: BehaviorSubject<VoiceRecorder.State> =
            BehaviorSubject.createDefault(VoiceRecorder.State.IDLE)

    init {
        uri = context.getUriForFile(record)
        // With a maximum duration set, an off timer stops the recorder after that delay.
        recorder = Recorder(record, callback).apply {
            if (recordMaxDuration != null) {
                setupAutoStop(this, recordMaxDuration)
            }
        }
        player = Player(record, callback)
        // combineState ignores the emitted flag and reads both workers, with recording winning if
        // both report on.
        Observable.merge(recorder.updates(), player.updates())
                .map(this::combineState)
                .distinctUntilChanged()
                .subscribe(stateUpdates::onNext)
    }

    /**
     * Runs the config check on the IO thread and applies its result on the main thread. Whatever
     * the outcome, it then deletes the record file and goes back to IDLE. Errors are swallowed, so
     * the returned Completable always completes.
     */
    override fun tuneRecorder(): Completable =
            RecorderConfigChecker(record)
                    .run()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { stateUpdates.onNext(VoiceRecorder.State.INITIALIZING) }
                    .doOnSuccess(recorder::applyConfig)
                    .doFinally(::deleteRecord)
                    .doFinally { stateUpdates.onNext(VoiceRecorder.State.IDLE) }
                    .onErrorComplete()
                    .ignoreElement()

    /**
     * Null whenever no file exists, for example after reset or tuneRecorder.
     */
    override val recordUri: Uri?
            get() = if (record.exists()) uri else null

    override val state: VoiceRecorder.State
            get() = stateUpdates.value ?: throw IllegalStateException("Should be initialized with IDLE state")

    override fun reset() {
        recorder.turnOff()
        player.turnOff()
        deleteRecord()
    }

    override val isRecording: Boolean get() = recorder.isOn
    override val isPlaying: Boolean get() = player.isOn
    override fun toggleRecording() {
        player.turnOff()
        recorder.toggle()
    }

    override fun toggleReplay() {
        if (!record.exists() || recorder.isOn) return
        player.toggle()
    }

    private fun combineState(workerState: Boolean): VoiceRecorder.State =
            if (recorder.isOn) VoiceRecorder.State.RECORDING
            else if (player.isOn) VoiceRecorder.State.REPLAYING
            else VoiceRecorder.State.IDLE

    private fun deleteRecord() {
        // delete() also returns false when the file is already gone, so this warning does not
        // always mean a failure.
        if (!record.delete()) Log.w(TAG, "Record was not deleted")
    }

    companion object {
        const val TAG = "AndroidVoiceRecorder"
        fun setupAutoStop(recorder: Recorder, delay: Long) {
            Toggleable.setupOffTimer(recorder, delay)
        }
    }
}
