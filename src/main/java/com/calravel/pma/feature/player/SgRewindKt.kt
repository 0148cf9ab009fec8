@file:JvmName("SgRewindKt")

package com.calravel.pma.feature.player

/**
 * The part after this marker is "<shift seconds>-<buffer>.m3u8", where the shift counts seconds
 * back from live.
 */
private const val URL_PART_TIMESHIFT = "playlist_dvr_timeshift-"
private const val URL_PART_PLAYLIST  = "playlist.m3u8"
private const val URL_PART_SGREWIND  = "sgrewind"

private const val TAG = "SgRewind"

//
// Functions
//
fun isSgRewindUrl(url: String) =
    // if have timeshift part
    indexOfTimeshiftPart(url) > 0 ||
    // or if have sgrewind part, then playlist part is actually seek shift point
    indexOfPlaylistPart(url) > 0



/**
 * Returns -1 when absent; isSgRewindUrl also treats an index of 0 as absent.
 */
private fun indexOfTimeshiftPart(url: String) = url.indexOf(URL_PART_TIMESHIFT)

private fun indexOfPlaylistPart(url: String): Int {
    // sgrewind detected by 'sgrewind' part in the URL
    if (url.contains(URL_PART_SGREWIND, ignoreCase = false)) {
        return url.indexOf(URL_PART_PLAYLIST)
    }
    return -1
}


/**
 * A null buffer falls back to 20, so a shift of 300 gives "300-20.m3u8".
 */
private fun formatTimeShiftRestPart(shiftSec: Long, buffer: Long?) = "${shiftSec}-${ buffer ?: 20}.m3u8"

/**
 * Attach time shift to URL, already annotated by sgrewind tag or
 * timeshift var
 */
fun fixUrl(url: String, shiftSec: Long, buffer: Long?): String {
    val timeShiftPart = indexOfTimeshiftPart(url)
    // ".../playlist_dvr_timeshift-600-20.m3u8" with a shift of 300 becomes
    // ".../playlist_dvr_timeshift-300-20.m3u8"; anything after the old part is dropped.
    if (timeShiftPart != -1) {
        // replace seek shift part: playlist_dvr_timeshift--52740-20.m3u8
        return url.take(timeShiftPart + URL_PART_TIMESHIFT.length) +
            formatTimeShiftRestPart(shiftSec, buffer)
    }

    val playlistIndex = indexOfPlaylistPart(url)
    if (playlistIndex != -1) {

        // take everything until `/playlist.m3u8` in input URL
        val sp = url.split(URL_PART_PLAYLIST, limit = 2)

        return buildString() {
            // ".../sgrewind/x/playlist.m3u8?a=1" with a shift of 300 becomes
            // ".../sgrewind/x/playlist_dvr_timeshift-300-20.m3u8?a=1"; the query is kept.
            append(sp[0].substringBeforeLast('/'))
            append('/')
            append(URL_PART_TIMESHIFT)
            append(formatTimeShiftRestPart(shiftSec, buffer))
            if (sp.size > 1) append(sp[1])
        }
    }
    // URLs with neither marker are returned unchanged.
    return url
}
