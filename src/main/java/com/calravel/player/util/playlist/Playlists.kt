package com.calravel.player.util.playlist

import com.calravel.commons.connection.http.Httpx
import com.calravel.commons.rx.singleFromCallable
import com.calravel.player.util.MediaType
import io.reactivex.rxjava3.core.Single
import java.io.IOException
import java.net.URL

/**
 * Resolves an address to the streams it stands for: an M3U or PLS playlist (told by its extension)
 * is fetched and gives its entries, relative ones resolved against the playlist's URL; any other
 * address (a stream, a file, an HLS .m3u8) is its own single track.
 */
object Playlists {

    private val PLS_FILE = Regex("^File(\\d+)=(.+)$", RegexOption.IGNORE_CASE)

    @JvmStatic
    fun tracks(url: String): Single<Tracklist> = singleFromCallable { getTracksFromPlaylist(url) }

    @JvmStatic
    @Throws(IOException::class)
    fun getTracksFromPlaylist(url: String): Tracklist {
        val type = MediaType.inferFrom(url)
        val base = URL(url)
        // The address is parsed either way, so a malformed one throws MalformedURLException, an
        // IOException, before any request.
        if (type != MediaType.M3U && type != MediaType.PLS) return Tracklist(listOf(TrackInfo(base)))
        // The body is read inside use so the response is closed on success and on failure.
        val body = Httpx.request(url).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Can't load playlist $url: ${response.code}")
            response.body!!.string()
        }
        val lines = body.lineSequence().map { it.trim() }
        val entries = if (type == MediaType.PLS) {
            // Ordered by number, not file position: File2 before File10; Title and Length lines
            // are ignored.
            lines.mapNotNull { PLS_FILE.find(it) }.sortedBy { it.groupValues[1].toInt() }.map { it.groupValues[2].trim() }
        } else {
            // Comment and #EXTINF lines are skipped.
            lines.filter { it.isNotEmpty() && !it.startsWith("#") }
        }
        return Tracklist(entries.map { TrackInfo(URL(base, it)) }.toList())
    }
}
