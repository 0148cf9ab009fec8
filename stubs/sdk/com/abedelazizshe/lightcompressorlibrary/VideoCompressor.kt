// Stand-in for LightCompressor (com.abedelazizshe.lightcompressorlibrary, not served here).
// It does not re-encode: each source video is copied unchanged to the configured destination,
// with the same callbacks a compression gives.
package com.abedelazizshe.lightcompressorlibrary

import android.content.Context
import android.net.Uri
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.StorageConfiguration
import java.io.File

object VideoCompressor {

    /**
     * Copies run synchronously on the calling thread, unlike LightCompressor, which works in
     * background coroutines; isStreamable is ignored, so no streaming layout is prepared.
     */
    fun start(
        context: Context,
        uris: List<Uri>,
        isStreamable: Boolean,
        storageConfiguration: StorageConfiguration,
        configureWith: Configuration,
        listener: CompressionListener,
    ) {
        uris.forEachIndexed { index, uri ->
            listener.onStart(index)
            try {
                val dir = if (storageConfiguration.isExternal) {
                    context.getExternalFilesDir(storageConfiguration.saveAt)
                } else {
                    File(context.filesDir, storageConfiguration.saveAt ?: "")
                } ?: error("No storage for the result")
                dir.mkdirs()
                val name = (storageConfiguration.fileName ?: "video_$index") + ".mp4"
                val out = File(dir, if (uris.size > 1) "${index}_$name" else name)
                val input = context.contentResolver.openInputStream(uri) ?: error("Can't read $uri")
                input.use { src -> out.outputStream().use { src.copyTo(it) } }
                listener.onProgress(index, 100f)
                listener.onSuccess(index, out.length(), out.absolutePath)
            } catch (e: Exception) {
                listener.onFailure(index, e.message ?: e.toString())
            }
        }
    }
}
