package com.calravel.pbs

import com.calravel.pma.feature.floridachannelschedule.data.Mapper
import com.calravel.pma.feature.floridachannelschedule.data.Parser
import com.calravel.pma.feature.floridachannelschedule.interactor.FloridaChannelScheduleApi
import com.calravel.pma.core.network.Network
import com.calravel.stubs.florida.FloridaScheduleServer
import java.time.ZoneOffset
import java.time.ZonedDateTime
import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/** The Florida channel schedule of a day, from its stand-in, through the feed API (parser and mapper). */
class FloridaScheduleTest {
    companion object {
        private lateinit var server: FloridaScheduleServer

        @JvmStatic @BeforeClass fun start() {
            server = FloridaScheduleServer.start()
        }

        @JvmStatic @AfterClass fun stop() = server.stop()
    }

    private val api = FloridaChannelScheduleApi(Network(OkHttpClient())) { it }

    /**
     * The day is passed as a query parameter in ISO form.
     */
    private fun load(date: String) = api.load(server.scheduleUrl() + "?date=" + date).toList()

    @Test fun entriesOfTheDay() {
        // a Wednesday in winter (Eastern Standard Time)
        val wednesday = load("2026-12-09")
        // both channels' entries, in start order
        assertEquals(
            listOf("Morning Briefing", "House Session", "Senate Committee on Education", "Lawmakers Call-In", "Senate Session",
                "Capitol Report", "Overnight Replay"),
            wednesday.map { it.title })
        // Second in start order.
        val house = wednesday[1]
        assertEquals("Statehouse Public Broadcasting", house.author)
        // start and end keep their instant (09:00 Eastern is 14:00 UTC in December)
        assertEquals(ZonedDateTime.of(2026, 12, 9, 14, 0, 0, 0, ZoneOffset.UTC), house.startDateTime.withZoneSameInstant(ZoneOffset.UTC))
        // The House Session runs two hours.
        assertEquals(house.startDateTime.plusHours(2).toInstant(), house.endDateTime!!.toInstant())
        // Enclosure links point at the server the feed came from.
        assertTrue(house.enclosureUrl.startsWith(server.baseUrl()))
        // the body names the channel and the Eastern airing times
        assertEquals("<em>Florida Channel</em><br><b>Airing:</b><br>Wed Dec 09 2026 9:00 AM to<br>Wed Dec 09 2026 11:00 AM", house.description)
        // The content repeats the description, then two breaks before the rest.
        assertTrue(house.content.startsWith(house.description + "<br><br>"))

        // an entry without an end is still listed, its end "TBA"
        val replay = wednesday.single { it.title == "Overnight Replay" }
        assertEquals(null, replay.endDateTime)
        assertTrue(replay.description.endsWith("<br>TBA"))

        // weekend days have their own rows
        assertEquals(listOf("Capitol Week in Review", "Lawmakers Call-In", "Capitol Report", "Overnight Replay"),
            load("2026-12-12").map { it.title })
    }

    @Test fun parserRules() {
        // unknown fields are skipped; entries without a start or a title are dropped
        val entries = Mapper().convert(Parser().parse(
            """{"channels":[{"title":"C","extra":1,"schedule":[{"title":"A","url":"u","start_time_utc":"2026-07-01T16:00:00Z"},
               {"title":"No start","url":"u"},{"url":"u","start_time_utc":"2026-07-01T17:00:00Z"}]}]}"""))
        assertEquals(listOf("A"), entries.map { it.title })
        // summer time: 16:00 UTC is noon in the east
        assertTrue(entries.single().description.contains("Wed Jul 01 2026 12:00 PM"))
    }
}
