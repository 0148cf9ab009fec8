package com.calravel.player.util

import android.net.Uri

/** The kinds of media address the player treats apart, told by the file extension of the URL path. */
enum class MediaType(private vararg val extensions: String) {
    M3U8("m3u8"),
    M3U("m3u"),
    PLS("pls"),
    /**
     * With no extensions it never matches and only comes as the fallback.
     */
    UNKNOWN;

    companion object {
        @JvmStatic
        fun inferFrom(uri: Uri): MediaType = inferFrom(uri.toString())

        @JvmStatic
        fun inferFrom(url: String): MediaType {
            val extension = url.substringBefore('#').substringBefore('?')
                .substringAfterLast('/').substringAfterLast('.', "").lowercase()
            return entries.firstOrNull { extension in it.extensions } ?: UNKNOWN
        }
    }
}
