/*
 * Runs the message recording screen. It shows state observed from MessageRecordingViewModel and
 * passes the screen's clicks back to it, so recording logic stays in the view model. On creation
 * it reads title, question and receiver from the argument bundle and asks for permissions, and a
 * grant calls vm.check(). Media comes from a camera app writing to a file prepared here or from a
 * document picker. onActivityResult resolves the URI: video types are compressed in the background
 * first, and other media goes straight to vm.onUserCapturedVideo. The temporary files are deleted
 * when the view is destroyed.
 */
package com.calravel.pma.feature.messagerecording.view

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Html
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.abedelazizshe.lightcompressorlibrary.CompressionListener
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.app.Permissions
import com.calravel.commons.extension.android.os.delegate
import com.calravel.commons.extension.androidx.core.getColorCompat
import com.calravel.commons.extension.androidx.viewbinding.viewBinding
import com.calravel.databinding.MessageRecordingFragmentBinding
import com.calravel.pma.common.android.data.Intents
import com.calravel.pma.feature.messagerecording.data.util.getUriForFile
import com.calravel.pma.feature.messagerecording.presenter.MessageRecordingViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.IOException
import java.time.LocalDateTime

private const val MIME_TYPE_ANY_ANY = "*/*"

private const val MIME_TYPE_VIDEO_ANY = "video/*"

private const val MIME_TYPE_AUDIO_ANY = "audio/*"

private const val MIME_TYPE_IMAGE_ANY = "image/*"

@AndroidEntryPoint
class MessageRecordingFragment :
    Hilt_MessageRecordingFragment(R.layout.message_recording_fragment) {

    private val vm: MessageRecordingViewModel by viewModels()
    private val vb: MessageRecordingFragmentBinding by viewBinding(MessageRecordingFragmentBinding::bind)


    private fun TextView.getTextAsHtml(): String {
        return (text as? Spannable)?.let { Html.toHtml(it) } ?: text.toString()
    }

    private fun TextView.setTextAsHtml(v: String) {
        text = Html.fromHtml(v)
    }

    /**
     * Wraps a Bundle so that title, question and receiver email are properties delegated to it,
     * each with a null default.
     */
    class Arguments(val bundle: Bundle = Bundle()) {
        var title: String? by bundle.delegate(null)
        var question: String? by bundle.delegate(null)
        var receiverEmail: String? by bundle.delegate(null)
    }

    /**
     * Null when the fragment was created without arguments; callers then fall back to defaults.
     */
    private val args: Arguments? by lazy {
        arguments?.let {
            Arguments(it)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        vb.root.setBackgroundResource(R.color.message_recording_screen_bg)


        vb.replay.icon.setImageResource(R.drawable.message_recording_replay_btn)
        vb.replay.text.setText(getString(R.string.message_recording_replay))


        vb.send.icon.setImageResource(R.drawable.message_recording_send)
        vb.send.text.setText(getString(R.string.message_recording_publish))

        vb.disclaimer.setTextAsHtml(getString(R.string.message_recording_screen_description))
        // The disclaimer is parsed from HTML, and this movement method makes its links respond to
        // taps.
        vb.disclaimer.setMovementMethod(LinkMovementMethod.getInstance())


        vm.messages.observe(viewLifecycleOwner) { msg ->
            updateMessage(msg)
        }
        vm.recordToggle.observe(viewLifecycleOwner) { butActive: Boolean ->
            updateRecordToggle(butActive)
        }
        vm.buttonsEnabled.observe(viewLifecycleOwner) { active: Boolean ->
            updateButtons(active)
        }
        vm.replayToggle.observe(viewLifecycleOwner) { active: Boolean ->
            updateReplayToggle(active)
        }
        vm.navigateEmail.observe(viewLifecycleOwner) { emailNavRequest ->
            navigate(emailNavRequest)
        }
        vm.navigateVideoRecorder.observe(viewLifecycleOwner) {
            dispatchTakeVideoIntent()
        }
        // Both grant flags let the chosen viewer app open a content URI that belongs to this app;
        // the MIME type comes from the content resolver.
        vm.navigateVideoPlayer.observe(viewLifecycleOwner) { uri ->
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, requireContext().contentResolver.getType(uri))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(intent, "Preview media"))
        }
        vm.navigateVideoPicker.observe(viewLifecycleOwner) {
            pickVideo()
        }
        vm.audioModeSwitchEnabled.observe(viewLifecycleOwner) { b -> vb.audioRecordModeSwitch.isActivated = b }
        vm.videoModeSwitchEnabled.observe(viewLifecycleOwner) { b -> vb.videoRecordModeSwitch.isActivated = b }
        vm.browseModeSwitchEnabled.observe(viewLifecycleOwner) { b -> vb.openVideoFromGallery.isActivated = b }
        // The view model decides when the upload dialog shows; the dialog is created lazily on
        // first use.
        vm.showUploadProgress.observe(viewLifecycleOwner) { b ->
            if (b) {
                uploadProgressDialog.show()
            } else {
                uploadProgressDialog.dismiss()
            }
        }

        vb.recIv.setOnClickListener {
            vm.onUserClickRecordToggle()

        }
        vb.replay.root.setOnClickListener {
            vm.onUserClickReplayToggle()

        }
        vb.send.root.setOnClickListener {
            vm.onUserClickSendButton()
        }

        vb.audioRecordModeSwitch.setOnClickListener {
            vm.onUserClickAudioModeSwitch()
        }
        vb.videoRecordModeSwitch.setOnClickListener {
            vm.onUserClickVideoModeSwitch()
        }
        vb.openVideoFromGallery.setOnClickListener {
            vm.onUserClickBrowseModeSwitch()
        }

        val title: String? = args?.title
        // An absent question becomes an empty string for both the view model and the label.
        val question: String = args?.question ?: ""
        val receiver: String? = args?.receiverEmail

        vm.question = question
        vb.question.setText(question)
        vm.setReceiver(receiver)
        actionBar?.apply {
            if (!title.isNullOrEmpty()) {
                setTitle(title)
            } else {
                setTitle(R.string.message_recording_menu_title)
            }
        }
        // Runs last, after every observer is registered, so state the view model publishes after
        // vm.check() has somewhere to go.
        requestAudioRecordPermission()
    }

    /**
     * Indeterminate horizontal bar; the null formats hide the number and percent labels.
     */
    private val uploadProgressDialog: ProgressDialog by lazy {
        ProgressDialog(requireContext()).apply {
            isIndeterminate = true
            setProgressNumberFormat(null)
            setProgressPercentFormat(null)
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        }
    }


    private fun requestAudioRecordPermission() {
        Permissions.askFor(*permissions())
            .setIgnoreSelfDenied(true)
            .on(requireActivity()).subscribe(
                { onPermissionGranted() },
                { error -> onPermissionError(error) })
    }

    /**
     * On a device without a microphone the user is told at once and RECORD_AUDIO is left out.
     * Below API 33, READ_EXTERNAL_STORAGE is also requested, so on API 33+ without a microphone
     * the array is empty.
     */
    private fun permissions(): Array<String> {
        val permissions: MutableList<String> = mutableListOf()
        if (!requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            // no microphone, no recording: report an error
            onMicrophoneDoesNotExist()
        } else {
            // Microphone permission required only if device has microphone
            permissions.add(Manifest.permission.RECORD_AUDIO)
        }
        if (SDK_INT < 33) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        return permissions.toTypedArray()
    }

    private fun pickVideo() {
        val intent = Intent()
            .setType("*/*")
            .setAction(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*", "image/*", "audio/*"))
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        startActivityForResult(Intent.createChooser(intent, "Select media"), REQUEST_SELECT_VIDEO)
    }

    /**
     * Request codes 0 and 1 must differ so onActivityResult can tell a picked document from a
     * capture.
     */
    var REQUEST_SELECT_VIDEO = 0
        private set

    /**
     * Cancelled or failed results are ignored. Any exception while resolving or starting
     * compression, including an unknown request code, is logged and handed to updateMessage.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            try {
                val videoUri: Uri = when (requestCode) {
                    REQUEST_VIDEO_CAPTURE -> intent.getCapturedVideoUri()
                    REQUEST_SELECT_VIDEO -> intent.getSelectedVideoUri()
                    else -> error("Unknown activity request")
                }

                compressVideo(videoUri)
            } catch (e: Throwable) {
                Log.e(TAG, "onActivityResult: error happens", e)
                updateMessage(e.message ?: e.stackTraceToString())
            }
        }
    }

    /**
     * A camera app may return no data when EXTRA_OUTPUT was given. In that case the URI prepared
     * in dispatchTakeVideoIntent is used, and an error is thrown if that is missing too.
     */
    private fun Intent?.getCapturedVideoUri(): Uri {
        val data = this?.data
        return if (data == null) {
            logResultIsNull()
            videoUriForAddingCaptureVideo ?: error("no videoUriForAddingCaptureVideo")
        } else {
            data.also(this@MessageRecordingFragment::logIfDifferFromRequested)
        }
    }

    /**
     * Warns only when a result intent exists but carries no URI; a null intent is not logged.
     */
    private fun Intent?.logResultIsNull() {
        if (this != null) {
            Log.w(TAG, "Captured video URI is null")
        }
    }

    private fun logIfDifferFromRequested(it: Uri) {
        if (it != videoUriForAddingCaptureVideo) {
            Log.w(TAG, "Requested URI and result URI differs")
        }
    }

    /**
     * Both a missing intent and a missing URI throw; onActivityResult catches either.
     */
    private fun Intent?.getSelectedVideoUri(): Uri =
        (this ?: error("no result intent")).data ?: error("no video URI")

    /**
     * A content type starting with "video" (any case) is compressed first. Images, audio and
     * unknown types (null) go straight to the view model. The output is named after the last
     * capture, e.g. "whats_new_…_compressed", or "vid_compressed" if nothing was captured.
     */
    private fun compressVideo(videoUri: Uri) {
        val mimeType = requireContext().contentResolver.getType(videoUri)
        if (mimeType?.lowercase()?.startsWith("video") == true) {
            processVideo(
                requireContext().applicationContext,
                videoUri,
                (fileVideoCapturedName ?: "vid") + "_compressed", listener
            )
        } else {
            vm.onUserCapturedVideo(videoUri)
        }
    }

    /**
     * URI handed to the camera app as EXTRA_OUTPUT; it is the fallback when the result has no
     * data.
     */
    private var videoUriForAddingCaptureVideo: Uri? = null
    private var fileVideoCapturedName: String? = null
    private var fileVideoCaptured: File? = null
    /**
     * URI of the latest compressed file; it is replaced on each successful compression.
     */
    internal var processedVideo: Uri? = null
    internal var fileVideoProcessed: File? = null

    /**
     * Removes the captured and compressed files that belong to this fragment when its view goes
     * away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        fileVideoCaptured?.delete()
        fileVideoProcessed?.delete()
    }

    val REQUEST_VIDEO_CAPTURE = 1

    /**
     * Builds the target file from the question, e.g. "What's new?" becomes
     * "whats_new_<date>_<time>.mp4" in the app's external Movies directory. The previous capture
     * is deleted before it is replaced.
     */
    private fun dispatchTakeVideoIntent() {
        val question = args?.question ?: "VID"
        val fileName = question.adjustRecordFileName(LocalDateTime.now())
        fileVideoCapturedName = fileName
        try {
            val context = requireContext()
            val fileMovie = File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES),"$fileName.mp4")
            videoUriForAddingCaptureVideo = context.getUriForFile(fileMovie)
            fileVideoCaptured?.delete()
            fileVideoCaptured = fileMovie
            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, videoUriForAddingCaptureVideo)
                // Under MediaStore's documented values, 0 asks for low quality and the size limit
                // is 10 × 1 048 576 = 10 485 760 bytes.
                putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10 * 1048576L) // MegaByte
            }
            val dl = resources.getInteger(R.integer.message_recording_duration_limit_sec)
            // A resource value of 0 or less leaves the camera app's duration unlimited.
            if (dl > 0) {
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, dl)
            }
            startActivityForResult(intent, REQUEST_VIDEO_CAPTURE)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun updateMessage(msg: String) {
    }

    private fun updateRecordToggle(recording: Boolean) {
        vb.recIv.isActivated = recording
        // The record button state and the pulsing of vb.top are switched together.
        vb.top.setAnimate(recording)
    }

    private fun updateButtons(enabled: Boolean) {
        if (enabled) enableButtons() else disableButtons()
    }

    private fun updateReplayToggle(playing: Boolean) {
        vb.replay.icon.isActivated = playing
        if (playing) {
            vb.replay.text.setText(getString(R.string.message_recording_replay_stop))
        } else {
            vb.replay.text.setText(getString(R.string.message_recording_replay))
        }
    }


    private fun onMicrophoneDoesNotExist() {
        Log.i(TAG, "Microphone does not exist")
        App.toast(getString(R.string.message_recording_no_microphone_error))
    }

    private fun onPermissionError(it: Throwable) {
        Log.i(TAG, "Voice Recording error", it)
        App.toast(getString(R.string.message_recording_permission_error))
    }

    private fun onPermissionGranted() = vm.check()

    private fun navigate(emailNavRequest: MessageRecordingViewModel.EmailNavRequest) {
        startActivity(
            Intent.createChooser(
                Intents.email(
                    emailNavRequest.text,
                    arrayOf(emailNavRequest.receiver),
                    subject = emailNavRequest.subject,
                    attachment = emailNavRequest.attachment
                ),
                getString(R.string.email_send)
            )
        )
    }

    /**
     * Icons are tinted with the screen background at alpha 155 of 255, so they fade into it.
     */
    private fun disableButtons() {
        val bgColor = requireContext().getColorCompat(R.color.message_recording_screen_bg)
        val color: Int = with(bgColor) {
            Color.argb(155, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor))
        }
        vb.send.icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        vb.replay.icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

        val hsv = FloatArray(3)
        Color.colorToHSV(bgColor, hsv)
        // Text colour is derived from the background in HSV: saturation is cut to a fifth, and
        // brightness moves 0.2 towards the middle, e.g. 0.1 → 0.3 and 0.9 → 0.7, so it stays
        // readable but muted.
        hsv[1] = hsv[1] * 0.2f
        hsv[2] = hsv[2] + (if (hsv[2] < 0.2f) 0.2f else -0.2f)

        val textColor = Color.HSVToColor(hsv)
        vb.send.text.setTextColor(textColor)
        vb.replay.text.setTextColor(textColor)
    }

    /**
     * Removes the tint and restores the normal text colour on both buttons.
     */
    private fun enableButtons() {
        val bgColor = requireContext().getColorCompat(R.color.message_recording_text)
        vb.send.icon.clearColorFilter()
        vb.send.text.setTextColor(bgColor)
        vb.replay.icon.clearColorFilter()
        vb.replay.text.setTextColor(bgColor)

    }

    /**
     * Determinate 0–100 dialog that follows compression progress from the listener.
     */
    internal val progressDialog by lazy {
        ProgressDialog(requireContext()).apply {
            max = 100
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            isIndeterminate = false
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Compression callbacks may come off the main thread, so every dialog and view change is
     * posted to the main looper.
     */
    internal fun runOnUiThread(block: () -> Unit)= handler.post { block() }
    private val listener = object : CompressionListener {
        override fun onStart(index: Int) {
            runOnUiThread { progressDialog.show() }
        }

        override fun onSuccess(index: Int, size: Long, path: String?) {
            runOnUiThread {
                progressDialog.hide()
                // The fragment may be detached by the time the result is posted; then the result
                // is dropped.
                val ctx = context ?: return@runOnUiThread
                // The previous compressed file is deleted before its reference is overwritten.
                fileVideoProcessed?.delete()
                fileVideoProcessed = path?.let { File(it) }
                processedVideo = fileVideoProcessed?.let { ctx.getUriForFile(it) }
                vm.onUserCapturedVideo(processedVideo!!)
            }
        }

        override fun onFailure(index: Int, failureMessage: String) {
            Log.wtf("failureMessage", failureMessage)
            runOnUiThread { progressDialog.hide() }
        }

        override fun onProgress(index: Int, percent: Float) {
            //Update UI
            if (percent <= 100f)
                runOnUiThread { progressDialog.progress = percent.toInt() }
        }

        override fun onCancelled(index: Int) {
            Log.wtf("TAG", "compression has been cancelled")
        }
    }

    companion object {
        const val TAG = "MessageRecordingFrg"
    }
}
