/*
 * Holds the metadata of one now-playing song and its program as strings that all start empty.
 * Assigning icecastArtistTrack splits an "artist - track" line into the artist and track fields.
 * Equality looks only at the track, artist, program name and program period, and it ignores case.
 * The song pair and the program pair can also be compared on their own.
 */
package com.calravel.pma.feature.nowplaying.data

import com.annimon.stream.Objects
import com.google.common.base.MoreObjects
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.Mappable

class SongInfo {
    /**
     * The fields are never null, so a new instance such as DUMMY reads as all empty strings.
     */
    @Mappable var playDate: String = ""
    @Mappable var startTime: String = ""
    @Mappable var endTime: String = ""
    @Mappable var artistName: String = ""
    @Mappable var trackName: String = ""
    @Mappable var trackNumber: String = ""
    @Mappable var composerName: String = ""
    @Mappable var collectionName: String = ""
    @Mappable var conductor: String = ""
    @Mappable var ensembles: String = ""
    @Mappable var itunesUrl: String = ""
    @Mappable var amazonUrl: String = ""
    @Mappable var arkivUrl: String = ""
    @Mappable var copyright: String = ""

    /**
     * The program name and period take part in equality, alongside the artist and track.
     */
    @Mappable var programName: String = ""
    @Mappable var programPeriod: String = ""
    @Mappable var thumbnailUrl: String = ""

    @Mappable var programUrl: String = ""

    // Expects "artist - track"; the part after the first " - " becomes the track name.
    var icecastArtistTrack: String = ""
        set(value) {
            // The raw value is stored untrimmed; only the derived artist and track are trimmed.
            field = value
            // The limit of 2 keeps further dashes inside the track name, so "A - B - C" gives
            // artist "A" and track "B - C". Without " - " the whole value becomes the artist and
            // the old track name is kept.
            val list = value.split(" - ", limit = 2).map { it.trim() }
            artistName = list[0]
            if (list.size > 1) trackName = list[1]
        }

    /**
     * For example, "ABBA"/"Waterloo" equals "abba"/"WATERLOO" when the program name and period
     * also match. A differing field such as startTime does not affect equality.
     */
    override fun equals(other: Any?): Boolean = when {
        other !is SongInfo -> false
        else -> equalsSongPart(other) && equalsProgramPart(other)
    }

    /**
     * Comparing only the song part lets a caller spot the same track under a different program.
     */
    fun equalsSongPart(songInfo: SongInfo) =
        trackName.equals(songInfo.trackName, true) && artistName.equals(songInfo.artistName, true)

    fun equalsProgramPart(songInfo: SongInfo) =
        programName.equals(songInfo.programName, true) && programPeriod.equals(songInfo.programPeriod, true)

    /**
     * The hash is built from the same four fields that equals compares.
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

    companion object {
        // This single shared instance is mutable, so any change to its fields is seen by every
        // user. @JvmField exposes it to Java as a static field.
        @JvmField
        val DUMMY = SongInfo()
    }
}
