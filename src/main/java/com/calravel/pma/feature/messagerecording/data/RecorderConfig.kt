package com.calravel.pma.feature.messagerecording.data

import android.media.MediaRecorder

/**
 * How the [Recorder] sets up the platform media recorder; the output format stays MPEG-4, which
 * the record's file name ([AudioRecordingHelper.extensionPartFor]) is made for.
 */
data class RecorderConfig(
    val audioSource: Int,
    val audioEncoder: Int,
    val sampleRate: Int,
    val bitRate: Int,
) {
    fun applyTo(recorder: MediaRecorder, file: java.io.File) {
        recorder.setAudioSource(audioSource)
        // MediaRecorder requires the source first, then the output format, then the encoder and
        // rates, all before prepare.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setAudioEncoder(audioEncoder)
        recorder.setAudioSamplingRate(sampleRate)
        recorder.setAudioEncodingBitRate(bitRate)
        recorder.setOutputFile(file.absolutePath)
    }

    /**
     * For example, 128_000 means 128 kbps at 44.1 kHz. The last entry, AMR-NB at 8 kHz, is the
     * lowest-quality fallback.
     */
    companion object {
        /** Tried in this order; the first that records is used. */
        val CANDIDATES = listOf(
            RecorderConfig(MediaRecorder.AudioSource.MIC, MediaRecorder.AudioEncoder.AAC, 44100, 128_000),
            RecorderConfig(MediaRecorder.AudioSource.MIC, MediaRecorder.AudioEncoder.AAC, 22050, 64_000),
            RecorderConfig(MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioEncoder.AMR_NB, 8000, 12_200),
        )
    }
}
