/*
 * Pins down the parsing rules that build the now-playing schedule. Field templates become numbered
 * format slots. JSON and XML feeds are mapped into SongInfo through those templates. Station times
 * become local intervals. Song events are cut, compared and deduplicated, and day lengths in a
 * zone are counted. Feeds are inline strings and results are flattened to text, so each assertion
 * compares one value.
 */
package com.calravel.pma.feature.nowplaying

import com.calravel.commons.xml.Dom
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.data.events.Interval
import com.calravel.pma.feature.nowplaying.data.events.ReloadEvent
import com.calravel.pma.feature.nowplaying.data.events.SongEvent
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.SongEventProcessor
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.TimeParsers
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.ListJsonMapper
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.ListXmlMapper
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.MetadataMapParser
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.SnapshotJsonMapper
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.SnapshotXmlMapper
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.npr.NprComposerDataParser
import com.calravel.pma.feature.nowplaying.entity.SongInfoMapper
import com.calravel.pma.feature.nowplaying.logic.artistLikeName
import com.calravel.pma.feature.nowplaying.view.schedule.minutesInDay
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/** The rules the now-playing schedule rests on: mappings, the feed parsers, time parsing, events. */
@RunWith(RobolectricTestRunner::class)
class NowPlayingParsingRulesTest {

    /**
     * Expected times are written as UTC instants and moved into the JVM's default zone, so the
     * assertions hold in whichever zone the tests run.
     */
    private fun local(utc: String): LocalDateTime = LocalDateTime.ofInstant(Instant.parse(utc), ZoneId.systemDefault())

    /**
     * Each song becomes "artist|track|start", so one list comparison checks three fields and their
     * order.
     */
    private fun songs(stream: com.annimon.stream.Stream<SongInfo>) = stream.toList().map { "${it.artistName}|${it.trackName}|${it.startTime}" }

    @Test fun mappingTemplates() {
        // In a raw string, ${'$'} writes a literal dollar sign, so the JSON holds
        // ${song.title}-style templates.
        val map = MetadataMapParser.parse("""{"trackName":"${'$'}{song.title} (${'$'}{song.year})","artistName":"${'$'}{ song.artist }","composerName":null}""")
        // one numbered slot per distinct location, in first-seen order; blanks around names trimmed; nulls left out
        assertEquals(listOf("song.title", "song.year", "song.artist"), map.paths.toList())
        // Each path becomes a positional specifier numbered in path order: title is %1, year is %2
        // and artist is %3. Literal text such as " (" stays in the format.
        assertEquals(mapOf("trackName" to "%1\$s (%2\$s)", "artistName" to "%3\$s"), map.fields)
        // "song" is the first segment that all three paths share, and removing it leaves the
        // relative paths.
        assertEquals("song", map.findRootPath())
        assertEquals(listOf("title", "year", "artist"), map.removeRootPath("song").paths.toList())
    }

    @Test fun snapshotJson() {
        val mapper = SnapshotJsonMapper(MetadataMapParser.parse(
            """{"artistName":"${'$'}{song.artist}","trackName":"${'$'}{song.title}","collectionName":"${'$'}{song.album.name}","programName":"${'$'}{show}"}"""))
        // "album" is a string, not an object, so the song.album.name path gives an empty
        // collection name. A show of "-" also gives an empty program name.
        val song = mapper.buildSnapshot(JSONObject("""{"song":{"artist":" Nina Simone ","title":"Sinnerman","album":"none"},"show":"-"}"""))
        // values trimmed; a path through a non-object and a lone "-" give empty values
        assertEquals("Nina Simone", song.artistName)
        assertEquals("Sinnerman", song.trackName)
        assertEquals("", song.collectionName)
        assertEquals("", song.programName)
    }

    @Test fun dailyJsonList() {
        val mapper = ListJsonMapper(MetadataMapParser.parse(
            """{"artistName":"${'$'}{data.items.artist}","trackName":"${'$'}{data.items.title}","startTime":"${'$'}{data.items.start}"}"""))
        // The raw text may hold an object or an array, and get() takes the parsed result. The
        // number 5 in the items array is the element that is skipped.
        val feed = ListJsonMapper.parseObjectOrArray(
            """{"data":{"items":[{"artist":"A","title":"One","start":"10:00"},5,{"artist":"B","title":"Two","start":"10:04"}]}}""").get()
        // an element that is not an object is skipped
        assertEquals(listOf("A|One|10:00", "B|Two|10:04"), songs(mapper.parse(feed)))
    }

    @Test fun dailyXmlListAndXmlSnapshot() {
        val list = ListXmlMapper(MetadataMapParser.parse("""{"artistName":"${'$'}{playlist.song.artist}","trackName":"${'$'}{playlist.song.title}"}"""))
        val doc = Dom.parseDoc("<playlist><song><artist>A</artist><title>One</title></song><song><artist>B</artist><title> Two </title></song></playlist>")
        // No startTime template exists, so the start field is empty. " Two " comes back trimmed.
        assertEquals(listOf("A|One|", "B|Two|"), songs(list.parse(doc)))

        // the path starts at the element itself; its last name may be an attribute
        val snapshot = SnapshotXmlMapper(MetadataMapParser.parse(
            """{"artistName":"${'$'}{now.song.artist}","trackName":"${'$'}{now.song.title}","programName":"${'$'}{now.show}","copyright":"${'$'}{other.x}"}"""))
        val song = snapshot.buildSnapshot(Dom.parseDoc("""<now show="Morning Folk"><song artist="C"><title>Three</title></song></now>""").documentElement)
        assertEquals("C|Three|Morning Folk|", "${song.artistName}|${song.trackName}|${song.programName}|${song.copyright}")
    }

    @Test fun nprComposerData() {
        val parser = NprComposerDataParser()
        // With no top-level "song", the parser reads onNow.song. The empty imgURL gives way to
        // artworkUrl100, and buy.itunes fills the iTunes URL.
        val song = parser.parse("""{"onNow":{"song":{"trackName":" Air ","composerName":"Bach","imgURL":"","artworkUrl100":"http://img/100x100.jpg","buy":{"itunes":"http://buy/1"}}}}""").toList().single()
        // "song", else "onNow.song"; an empty imgURL falls back to the artwork URLs
        assertEquals("Air|Bach|http://img/100x100.jpg|http://buy/1", "${song.trackName}|${song.composerName}|${song.thumbnailUrl}|${song.itunesUrl}")
        // An onNow without a song gives no songs rather than a failure.
        assertTrue(parser.parse("""{"onNow":{}}""").toList().isEmpty())
        // With no artist set, the artist-like name comes out as the composer.
        assertEquals("Bach", song.artistLikeName)
    }

    @Test fun songInfoMapping() {
        // "conductor" maps directly. "icecastArtistTrack" does not fill artistName here, and the
        // unknown key is dropped.
        val song = SongInfoMapper.createSongInfo(mapOf("trackName" to " Air ", "conductor" to "X", "icecastArtistTrack" to "A - B", "unknown" to "u"))
        assertEquals("Air|X|", "${song.trackName}|${song.conductor}|${song.artistName}")
        val map = SongInfoMapper.toMap(song)
        assertEquals("Air", map["trackName"])
        // toMap leaves the icecast key out and gives the trimmed track name.
        assertFalse(map.containsKey("icecastArtistTrack"))
    }

    @Test fun iso8601Times() {
        // The station is at UTC-6. For example, 23:50 on 2024-05-01 at -06:00 is 05:50Z on May 2.
        // The end 00:05 comes before 23:50, so it is on May 2, which is 06:05Z. In the second case
        // the text's +02:00 replaces -6, so 10:00 becomes 08:00Z even with no play date.
        val station = TimeParsers.iso8601(-6)
        // a time alone is on the play date at the station's offset; an end before the start is the next day
        assertEquals(Interval(local("2024-05-02T05:50:00Z"), local("2024-05-02T06:05:00Z")),
            station.parseTimeInterval("2024-05-01", "23:50:00", "00:05:00"))
        // an offset in the text wins; no end leaves the interval open
        assertEquals(Interval(local("2024-05-01T08:00:00Z"), LocalDateTime.MAX),
            station.parseTimeInterval("", "2024-05-01 10:00:00+02:00", ""))
        // an unreadable start marks the interval to be dropped
        assertEquals(LocalDateTime.MIN, station.parseTimeInterval("2024-05-01", "soon", "11:00").end)

        // The start and end texts are not read as times here. The interval simply spans the given
        // 15 seconds.
        val snapshot = TimeParsers.durationFromNow(Duration.ofSeconds(15)).parseTimeInterval("", "x", "y")
        assertEquals(Duration.ofSeconds(15), Duration.between(snapshot.start, snapshot.end))
    }

    @Test fun events() {
        val t = LocalDateTime.of(2024, 5, 1, 10, 0)
        val song = SongInfo().apply { trackName = "One" }
        val event = SongEvent.Builder().start(t).value(song).build()
        // without an end a song is open-ended; copies keep the value
        assertEquals(LocalDateTime.MAX, event.endTime)
        // withEndTime gives a new event and leaves the original open-ended, as the later insideOf
        // checks show.
        val cut = event.withEndTime(t.plusMinutes(3))
        assertEquals(Interval(t, t.plusMinutes(3)), cut.interval)
        assertEquals(song, cut.value.get())
        // A builder given no value yields an empty value, not a failure.
        assertNull(SongEvent.Builder().build().value.orElse(null))

        // Both events start at 10:00, so containment and ordering are decided by the 10:03 end
        // against MAX.
        assertTrue(cut.interval.insideOf(event.interval))
        assertFalse(event.interval.insideOf(cut.interval))
        assertTrue(cut.interval < event.interval)

        // An empty reload spans all time. atTime only sets its start.
        assertEquals(Interval(LocalDateTime.MIN, LocalDateTime.MAX), ReloadEvent.empty().interval)
        assertEquals(t, ReloadEvent.atTime(t).startTime)
    }

    @Test fun aLaterSongWithTheSameStartReplacesTheEarlierOne() {
        val t = LocalDateTime.of(2024, 5, 1, 10, 0)
        // Builds a song that starts at t and lasts the given minutes.
        fun song(name: String, minutes: Long) =
            SongEvent.Builder().start(t).value(SongInfo().apply { trackName = name }).build().withEndTime(t.plusMinutes(minutes))
        // Both songs start at 10:00, and only "Two", the later one in the stream, is kept.
        val events = SongEventProcessor.process(com.annimon.stream.Stream.of(song("One", 3), song("Two", 5)))
        assertEquals(listOf("Two"), events.map { it.value.get().trackName })
    }

    @Test fun scheduleDayLengths() {
        // the schedule table sizes each day by its real length in the station's zone
        val chicago = TimeZone.of("America/Chicago")
        assertEquals(1440, chicago.minutesInDay(LocalDate(2024, 5, 1)))
        // On 2024-03-10 clocks spring forward in Chicago, so the day has 23 × 60 = 1380 minutes.
        assertEquals(1380, chicago.minutesInDay(LocalDate(2024, 3, 10)))
        // On 2024-11-03 clocks fall back, so the day has 25 × 60 = 1500 minutes, against the
        // ordinary 24 × 60 = 1440.
        assertEquals(1500, chicago.minutesInDay(LocalDate(2024, 11, 3)))
    }
}
