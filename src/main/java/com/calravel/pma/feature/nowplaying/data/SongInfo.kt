package com.calravel.pma.feature.nowplaying.data

import com.annimon.stream.Objects
import com.google.common.base.MoreObjects

class SongInfo {
    var playDate: String = ""
    var startTime: String = ""
    var endTime: String = ""
    var artistName: String = ""
    var trackName: String = ""
    var trackNumber: String = ""
    var composerName: String = ""
    var collectionName: String = ""
    var conductor: String = ""
    var ensembles: String = ""
    var itunesUrl: String = ""
    var amazonUrl: String = ""
    var arkivUrl: String = ""
    var copyright: String = ""

    var programName: String = ""
    var programPeriod: String = ""
    var thumbnailUrl: String = ""

    var programUrl: String = ""

    // Expects "artist - track"; the part after the first dash becomes the track name.
    var icecastArtistTrack: String = ""
        set(value) {
            field = value
            // The limit of 2 keeps further dashes inside the track name, so "A - B - C" gives
            // artist "A" and track "B - C". Without a dash the whole value becomes the artist and
            // the old track name is kept.
            val list = value.split('-', limit = 2).map { it.trim() }
            artistName = list[0]
            if (list.size > 1) trackName = list[1]
        }

    /**
     * Only artist, track, program name and program period take part, compared ignoring case;
     * times, URLs and the other fields never affect equality.
     */
    override fun equals(other: Any?): Boolean = when {
        other !is SongInfo -> false
        else -> equalsSongPart(other) && equalsProgramPart(other)
    }

    fun equalsSongPart(songInfo: SongInfo) =
        trackName.equals(songInfo.trackName, true) && artistName.equals(songInfo.artistName, true)

    fun equalsProgramPart(songInfo: SongInfo) =
        programName.equals(songInfo.programName, true) && programPeriod.equals(songInfo.programPeriod, true)

    /**
     * Hashes the same four fields equals compares, but with their case intact, so two values equal
     * only by case can hash differently.
     */
    override fun hashCode(): Int =
        Objects.hash(artistName, trackName, programName, programPeriod)

    override fun toString(): String = MoreObjects.toStringHelper(this)
        .omitNullValues()
        .add("playDate", playDate)
        .add("startTime", startTime)
        .add("endTime", endTime)
        .add("artistName", artistName)
        .add("trackName", trackName)
        .add("trackNumber", trackNumber)
        .add("composerName", composerName)
        .add("collectionName", collectionName)
        .add("conductor", conductor)
        .add("ensembles", ensembles)
        .add("itunesUrl", itunesUrl)
        .add("amazonUrl", amazonUrl)
        .add("arkivUrl", arkivUrl)
        .add("copyright", copyright)
        .add("programName", programName)
        .add("programPeriod", programPeriod)
        .add("thumbnailUrl", thumbnailUrl).toString()

    /**
     * One shared mutable instance; writing to its fields changes it for every user.
     */
    companion object {
        @JvmField
        val DUMMY = SongInfo()
    }
}
