package com.calravel.player.util.playlist

import java.net.URL

/** One entry of a playlist: the address of a stream or file. */
class TrackInfo(@JvmField val url: URL) {
    /**
     * For playlists the URL is already resolved against the playlist address.
     */
    override fun toString() = "TrackInfo($url)"
}
