package com.calravel.player.util

object Youtube {
    /**
     * Takes the first 11 id characters after the prefix; anything after them is ignored.
     */
    private val ID = Regex(
        "(?:youtube(?:-nocookie)?\\.com/(?:watch\\?(?:[^#]*&)?v=|embed/|v/|shorts/|live/)|youtu\\.be/)([A-Za-z0-9_-]{11})"
    )

    /** The 11-character video id of a YouTube watch, embed, shorts or short-link URL; null for any other URL. */
    @JvmStatic
    fun findYoutubeId(url: String?): String? = url?.let { ID.find(it)?.groupValues?.get(1) }
}
