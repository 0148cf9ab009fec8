/*
 * Reads a JSON string into at most one SongInfo. It locates a song object, copies its trimmed
 * string values onto a new SongInfo, and chooses a thumbnail from three keys in fallback order.
 * Store links are taken from an optional nested "buy" object. If no song object exists, the result
 * is an empty stream.
 */
package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.npr

import com.annimon.stream.Stream
import com.calravel.common.ktx.org.json.optStringOrNull
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.Parser
import org.json.JSONObject

/**
 * Parses NPR song data in JSON.
 */
class NprComposerDataParser : Parser<String> {

    /**
     * A missing song object gives an empty stream. Text that is not valid JSON makes the
     * JSONObject constructor throw JSONException, which is not caught here.
     */
    override fun parse(data: String): Stream<SongInfo> = Stream.ofNullable(data.parseAsJson())

    private fun String.parseAsJson(): SongInfo? {
        // Each key sets its field only when optStringOrNull yields a value, so absent keys leave
        // the SongInfo untouched. Values are trimmed, so "  Bach " is stored as "Bach".
        fun JSONObject.parseSongInfoJson(off: JSONObject, songInfo: SongInfo): SongInfo {
            off.optStringOrNull("artistName")?.trim()?.let      { songInfo.artistName     = it }
            off.optStringOrNull("composerName")?.trim()?.let    { songInfo.composerName   = it }
            off.optStringOrNull("trackName")?.trim()?.let       { songInfo.trackName      = it }
            off.optStringOrNull("collectionName")?.trim()?.let  { songInfo.collectionName = it }
            off.optStringOrNull("conductor")?.trim()?.let       { songInfo.conductor      = it }
            off.optStringOrNull("trackNumber")?.trim()?.let     { songInfo.trackNumber    = it }
            off.optStringOrNull("ensembles")?.trim()?.let       { songInfo.ensembles      = it }
            off.optStringOrNull("copyright")?.trim()?.let       { songInfo.copyright      = it }

            // Thumbnail URL: 'imgURL' first, then 'artworkUrl400', then 'artworkUrl100'.
            off.optStringOrNull("imgURL")?.trim()?.let { songInfo.thumbnailUrl = it }
            // Because the check is isNullOrEmpty, an imgURL that trims to "" still lets
            // artworkUrl400 and then artworkUrl100 be tried.
            if (songInfo.thumbnailUrl.isNullOrEmpty()) {
                off.optStringOrNull("artworkUrl400")?.trim()?.let { songInfo.thumbnailUrl = it }

            }
            if (songInfo.thumbnailUrl.isNullOrEmpty()) {
                off.optStringOrNull("artworkUrl100")?.trim()?.let { songInfo.thumbnailUrl = it }
            }

            // Handle optional buy links
            off.optJSONObject("buy")?.let { obj ->
                obj.optStringOrNull("itunes")?.trim()?.let { songInfo.itunesUrl  = it }
                obj.optStringOrNull("amazon")?.trim()?.let { songInfo.amazonUrl  = it }
                obj.optStringOrNull("arkiv")?.trim()?.let  { songInfo.arkivUrl   = it }
            }

            // The same SongInfo instance that was passed in is returned after being filled.
            return songInfo
        }

        // The song object is read from "song", or else from "onNow.song".
        val root = JSONObject(this)
        val song = root.optJSONObject("song")
            ?: root.optJSONObject("onNow")?.optJSONObject("song")
            ?: return null
        // Only keys inside the song object are read, and none are read from the root object.
        return song.parseSongInfoJson(song, SongInfo())
    }
}
