package com.calravel.pma.core.imageloader

import android.content.Context
import android.net.Uri
import com.calravel.common.vimeo.Vimeo
import com.calravel.pma.core.resizer.Resizer
import com.calravel.pma.core.resizer.Resizer.toPayload
import com.nostra13.universalimageloader.core.download.BaseImageDownloader
import java.io.IOException
import java.io.InputStream
import org.json.JSONException

/**
 * The app's image downloader: "vimeo://<video id>" URIs (see [ImageLoader.createVimeoThumbnailUri])
 * load the video's thumbnail, looked up from its Vimeo metadata; "resizer:" URIs (see
 * [Resizer.createResizerUriOrNull]) load the image at that size from the resize server, or the
 * original image when the server has none; every other URI is loaded as UIL does.
 */
class CustomImageDownloader(context: Context) : BaseImageDownloader(context) {

    @Throws(IOException::class)
    override fun getStreamFromOtherSource(imageUri: String, extra: Any?): InputStream {
        val uri = Uri.parse(imageUri)
        // A null result from the resize server falls back to the original URL; only a URI holding
        // no URL fails.
        if (uri.scheme == Resizer.RESIZER_SCHEME) {
            return Resizer.requestImage(uri.toPayload())
                ?: getStream(Resizer.getThisOrOriginalUrl(imageUri) ?: throw IOException("No image URL in $imageUri"), extra)
        }
        if (uri.scheme != SCHEME_VIMEO) {
            return super.getStreamFromOtherSource(imageUri, extra)
        }
        val thumbnailUrl = try {
            Vimeo.fetchThumbnailUrl(uri.authority)
        } catch (e: JSONException) {
            throw IOException("Bad Vimeo metadata for ${uri.authority}", e)
        } ?: throw IOException("No thumbnail for Vimeo video ${uri.authority}")
        return getStream(thumbnailUrl, extra)
    }

    private companion object {
        const val SCHEME_VIMEO = "vimeo"
    }
}
