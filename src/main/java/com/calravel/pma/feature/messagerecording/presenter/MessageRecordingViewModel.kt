/*
 * A ViewModel for a message-recording screen with three modes: audio captured by a voice recorder,
 * video recorded on another screen, or video picked from storage. Click handlers read recordMode
 * and either drive the recorder or post one-shot navigation values through LiveData. Recorder
 * state changes arrive on the main thread and are mapped by updateView to toggle and button
 * LiveData. On send, the current record is either uploaded and linked in an email, or attached to
 * the email directly, depending on whether a storage bucket name is configured.
 */
package com.calravel.pma.feature.messagerecording.presenter

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.pma.feature.messagerecording.data.AndroidVoiceRecorder
import com.calravel.pma.feature.messagerecording.data.AudioRecordingHelper
import com.calravel.pma.feature.messagerecording.entity.VoiceRecorder
import com.calravel.pma.feature.messagerecording.interactor.EnsurePlayerPauseWhenRecordingUseCase
import com.calravel.pma.feature.messagerecording.logic.UploadRecordUseCase
import com.calravel.pma.feature.messagerecording.view.adjustRecordFileName
import com.calravel.pma.feature.messagerecording.view.MessageRecordingFragment
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class MessageRecordingViewModel @Inject constructor(
    @ApplicationContext app: Context,
    private val uploadRecordUseCase: UploadRecordUseCase,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The starting mode comes from a string resource, matched case-insensitively; any unrecognised
     * value falls back to AUDIO.
     */
    private var recordMode: RecordMode =
        app.resources.getString(R.string.message_recording_default_recording_method).toRecordModeOrNull()
            ?: RecordMode.AUDIO

    val messages = MutableLiveData<String>()
    val recordToggle = MutableLiveData<Boolean>(false)
    val buttonsEnabled = MutableLiveData<Boolean>(false)
    val replayToggle = MutableLiveData<Boolean>(false)
    val navigateEmail = MutableLiveData<EmailNavRequest>()
    val navigateVideoRecorder = MutableLiveData<Unit>()
    val navigateVideoPlayer = MutableLiveData<Uri>()
    val navigateVideoPicker = MutableLiveData<Unit>()

    /**
     * Exactly one of these three flags starts true, matching recordMode, and each mode-switch
     * handler keeps only one of them true.
     */
    val audioModeSwitchEnabled = MutableLiveData<Boolean>(recordMode == RecordMode.AUDIO)
    val videoModeSwitchEnabled = MutableLiveData<Boolean>(recordMode == RecordMode.VIDEO)
    val browseModeSwitchEnabled = MutableLiveData<Boolean>(recordMode == RecordMode.BROWSE)


    val showUploadProgress = MutableLiveData<Boolean>(false)


    private val disposables = CompositeDisposable()
    /**
     * Holds the latest check() subscription so that a repeated call can replace it inside
     * disposables instead of piling up subscriptions.
     */
    private var dspInit: Disposable? = null
    private val voiceRecorder: VoiceRecorder
    private val ensurePlayerPauseWhenRecordingUseCase: EnsurePlayerPauseWhenRecordingUseCase
    private var videoUri: Uri? = null

    private val cloudStorageBucket: String = Res.str(R.string.message_recording_google_cloud_storage_bucket_name)
    /**
     * Uploading is on only when the bucket resource is not blank; onUserClickSendButton uses this
     * to choose between an upload-and-link email and an attachment email.
     */
    private val isUploadEnabled = cloudStorageBucket.isNotBlank()

    var question: CharSequence? = null

    private var receiver: String? = null

    init {
        val maxDurationMs =
            TimeUnit.SECONDS.toMillis(Res.intg(R.integer.message_recording_duration_limit_sec).toLong())
        // The limit is configured in seconds, so 60 becomes 60000 ms; a zero or negative setting
        // becomes null and is passed on as maxDuration.
        val maxDuration = if (maxDurationMs > 0) maxDurationMs else null

        // The question argument is read from saved state under the Arguments class's qualified
        // name plus ".question"; without it, "audio_record" is used as the base name.
        val recordFilenameBase: String = savedStateHandle.get<String>("${MessageRecordingFragment.Arguments::class.qualifiedName}.question") ?: "audio_record"
        val filename =
            recordFilenameBase.adjustRecordFileName(LocalDateTime.now()) + "." + AudioRecordingHelper.extensionPartFor(2)
        val targetFile = AudioRecordingHelper.file(app, filename)
        voiceRecorder = AndroidVoiceRecorder(app, maxDuration, targetFile, object : VoiceRecorder.Callback {})
        // States are observed on the main thread because LiveData.value may only be set there;
        // keeping the subscription in disposables lets onCleared end it.
        disposables.add((voiceRecorder as AndroidVoiceRecorder).stateUpdates.observeOn(AndroidSchedulers.mainThread())
            .subscribe { updateView(it) })

        // Built on the same recorder and invoked after each audio record toggle.
        ensurePlayerPauseWhenRecordingUseCase = EnsurePlayerPauseWhenRecordingUseCase(voiceRecorder, {})
    }

    class EmailNavRequest(
        val receiver: String,
        val subject: String,
        val text: CharSequence,
        val attachment: Uri?,
    )


    fun setReceiver(receiver: String?) {
        this.receiver = receiver
    }

    fun onUserClickAudioModeSwitch() {
        audioModeSwitchEnabled.value = true
        videoModeSwitchEnabled.value = false
        browseModeSwitchEnabled.value = false
        recordMode = RecordMode.AUDIO
        setMsg("Switch to AUDIO")
        // Re-renders from the recorder's current state at once, because no new state update may
        // arrive after the switch.
        updateView(voiceRecorder.state)
    }

    fun onUserClickVideoModeSwitch() {
        audioModeSwitchEnabled.value = false
        videoModeSwitchEnabled.value = true
        browseModeSwitchEnabled.value = false
        recordMode = RecordMode.VIDEO
        setMsg("Switch to VIDEO")
        updateButtonsForVideoMode()
    }

    fun onUserClickBrowseModeSwitch() {
        audioModeSwitchEnabled.value = false
        videoModeSwitchEnabled.value = false
        browseModeSwitchEnabled.value = true
        recordMode = RecordMode.BROWSE
        setMsg("Switch to Browse")
        updateButtonsForVideoMode()
        // Browse mode opens the picker as soon as it is selected, not only on a record click.
        navigateVideoPicker.value = Unit
    }

    fun onUserClickRecordToggle() {
        when (recordMode) {
            RecordMode.AUDIO -> {
                voiceRecorder.toggleRecording()
                // Pause the player while recording
                ensurePlayerPauseWhenRecordingUseCase()
            }
            RecordMode.VIDEO -> {
                navigateVideoRecorder.value = Unit
                updateButtonsForVideoMode()
            }
            RecordMode.BROWSE -> {
                navigateVideoPicker.value = Unit
                updateButtonsForVideoMode()
            }
        }
    }

    fun onUserClickReplayToggle() {
        when (recordMode) {
            RecordMode.AUDIO -> voiceRecorder.toggleReplay()
            RecordMode.VIDEO, RecordMode.BROWSE -> {
                // In the video modes, replay opens the player only once a video Uri has been
                // captured; otherwise the click does nothing.
                videoUri?.let { navigateVideoPlayer.value = it }
            }
        }
    }

    fun onUserClickSendButton() {
        // If the current mode has no record yet, the elvis return exits without sending anything.
        val recordUri = when (recordMode) {
            RecordMode.AUDIO -> voiceRecorder.recordUri
            RecordMode.VIDEO, RecordMode.BROWSE -> videoUri
        } ?: return

        // A receiver set through setReceiver overrides the configured address.
        val emailStr = receiver ?: Res.str(R.string.message_recording_publish_email)
        // Blank parts are dropped before joining, then the result is cut to 100 chars. For
        // example, "Message" and "Why?" give "Message - Why?", and with a null question the
        // subject is just "Message".
        val subjectStr = listOf(Res.str(R.string.message_recording_publish_subject), question).filterNot { it.isNullOrBlank() }.joinToString(" - ").truncate(100)

        val questionStr = question ?: ""

        // CancellationException is rethrown so that coroutine cancellation is not reported as an
        // error. The finally block hides the progress indicator on success, failure and
        // cancellation alike. On failure, no email is composed.
        if (isUploadEnabled) viewModelScope.launch {
            showUploadProgress.value = true
            val url = try {
                uploadRecordUseCase(recordUri)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                onError(e)
                return@launch
            } finally {
                showUploadProgress.value = false
            }
            // upload finished - compose email
            navigateEmail.value = EmailNavRequest(
                receiver = emailStr,
                subject = subjectStr,
                text = "$questionStr\n\n$url",
                attachment = null,
            )
        }
        else {
            // Without an upload, the record Uri itself becomes the email attachment.
            navigateEmail.value = EmailNavRequest(
                receiver = emailStr,
                subject = subjectStr,
                text = questionStr,
                attachment = recordUri,
            )
        }
    }

    /**
     * A 105-char string becomes its first 100 chars plus the ellipsis, 101 in total; length counts
     * UTF-16 units.
     */
    private fun String.truncate(len: Int, ellipsis: String = "\u2026"): String {
        return if (length > len) substring(0, len) + ellipsis else this
    }

    /** Update Views and hold onto created video Uri as attachment */
    fun onUserCapturedVideo(videoUri: Uri) {
        this.videoUri = videoUri
        updateButtonsForVideoMode()
    }

    fun check() {
        // Errors from tuneRecorder are logged and surfaced through onError.
        val d = voiceRecorder.tuneRecorder().subscribe({
            setMsg("Found.")
        }, ::onError)
        dspInit = setInComposite(disposables, dspInit, d)
    }

    override fun onCleared() {
        // Unbind everything here
        disposables.dispose()
        // The recorder is reset only after the subscriptions are disposed, so that reset-triggered
        // state updates no longer reach the LiveData.
        voiceRecorder.reset()
    }

    private fun onError(e: Throwable) {
        Log.e(TAG, "VoiceRecorder Service error", e)
        setMsg("Error:" + e.message)
    }

    private fun updateView(state: VoiceRecorder.State) {
        when (recordMode) {
            RecordMode.AUDIO -> {
                recordToggle.value = state == VoiceRecorder.State.RECORDING
                replayToggle.value = state == VoiceRecorder.State.REPLAYING
                // During replay the buttons stay enabled; they are disabled only while recording
                // or when no record file exists.
                buttonsEnabled.value = voiceRecorder.record.exists() && state != VoiceRecorder.State.RECORDING
            }
            // The video modes ignore recorder state and depend only on whether a video Uri is
            // held.
            RecordMode.VIDEO, RecordMode.BROWSE -> updateButtonsForVideoMode()
        }
    }

    private fun updateButtonsForVideoMode() {
        val isVideoExist = videoUri != null
        // The record toggle is always shown off in the video modes, since recording happens after
        // navigating away.
        recordToggle.value = false
        // Action buttons are enabled only once a video exists
        buttonsEnabled.value = isVideoExist
    }

    private fun setMsg(msg: String) {
    }

    enum class RecordMode {
        AUDIO,
        VIDEO,
        BROWSE,
    }

    companion object {
        private const val TAG = "MessageRecordingVM"
        /**
         * CompositeDisposable.remove also disposes the old subscription; the new one is returned
         * so that the caller can store it for the next replacement.
         */
        fun setInComposite(cd: CompositeDisposable, oldDisposable: Disposable?, newDisposable: Disposable): Disposable {
            oldDisposable?.let { cd.remove(it) }
            cd.add(newDisposable)
            return newDisposable
        }

        /**
         * Because the value is lowercased first, "Video" and "VIDEO" both map to VIDEO.
         */
        private fun String.toRecordModeOrNull() = when (this.lowercase()) {
            "audio" -> RecordMode.AUDIO
            "video" -> RecordMode.VIDEO
            "browse" -> RecordMode.BROWSE
            else -> null
        }
    }
}
