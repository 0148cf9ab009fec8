/*
 * Starts Universal Image Loader fetches with no listener attached, and builds vimeo-scheme URIs
 * whose authority is the video id.
 */
package com.calravel.pma.core.imageloader

import android.net.Uri

import com.nostra13.universalimageloader.core.ImageLoader as UilImageLoader

object ImageLoader {

    private const val SCHEME_VIMEO_THUMBNAIL = "vimeo"

    fun load(url: String?) {
        UilImageLoader.getInstance().loadImage(url, null)
    }

    fun createVimeoThumbnailUri(vimeoId: String?): String {
        return Uri.Builder()
            .scheme(SCHEME_VIMEO_THUMBNAIL)
            .authority(vimeoId)
            .build()
            .toString()
    }
}
