package com.calravel.pma.feature.messagerecording.data

import android.content.Context
import android.media.MediaRecorder
import android.os.Environment
import java.io.File

/**
 * Where voice records are kept and which file extension each recorder output format gets.
 */
object AudioRecordingHelper {

    /**
     * @param outputFormat a [MediaRecorder.OutputFormat] value
     */
    @JvmStatic
    fun extensionPartFor(outputFormat: Int): String = when (outputFormat) {
        // Any format not listed here gets "bin".
        MediaRecorder.OutputFormat.THREE_GPP -> "3gp"
        MediaRecorder.OutputFormat.MPEG_4 -> "m4a"
        MediaRecorder.OutputFormat.AMR_NB -> "amr"
        MediaRecorder.OutputFormat.AMR_WB -> "awb"
        MediaRecorder.OutputFormat.AAC_ADTS -> "aac"
        MediaRecorder.OutputFormat.WEBM -> "webm"
        MediaRecorder.OutputFormat.OGG -> "ogg"
        else -> "bin"
    }

    /**
     * A file of the app's own recordings folder (shared through the app's file provider).
     */
    @JvmStatic
    fun file(context: Context, fileName: String): File {
        // Falls back to internal storage when external storage is unavailable.
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, Environment.DIRECTORY_RECORDINGS)
        // The result is ignored, since a folder that already exists is fine.
        dir.mkdirs()
        return File(dir, fileName)
    }
}
