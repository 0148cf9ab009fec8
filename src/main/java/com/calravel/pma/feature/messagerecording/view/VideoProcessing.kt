/*
 * Compresses one media URI into a stream-friendly file at very low quality, working in a
 * background coroutine. Start, progress, success and failure are reported to the given
 * CompressionListener rather than returned.
 */
package com.calravel.pma.feature.messagerecording.view

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.abedelazizshe.lightcompressorlibrary.CompressionListener
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor
import com.abedelazizshe.lightcompressorlibrary.VideoQuality
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.StorageConfiguration
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun processVideo(
    context: Context,
    srcUri: Uri,
    dstFileName: String?,
    listener: CompressionListener,
    external: Boolean = false
) {
    // GlobalScope is not tied to any screen, so the work keeps running after the caller goes away;
    // the listener must cope with that.
    GlobalScope.launch {
        VideoCompressor.start(
            context, // => This is required
            listOf<Uri>(srcUri), // => Source can be provided as content uris
            isStreamable = true,
            if (external)
                StorageConfiguration(
                    dstFileName,
                    Environment.DIRECTORY_MOVIES
                ) else
                StorageConfiguration(
                    dstFileName,
                    Environment.DIRECTORY_MOVIES,
                    isExternal = false
                ),
            configureWith =
            Configuration(
                quality = VideoQuality.VERY_LOW,
                isMinBitrateCheckEnabled = false
            ),
            listener = listener
        )
    }
}
