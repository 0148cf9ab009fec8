/*
 * Runs RbmApiImpl against a local RbmServer, which the companion object starts once for the class
 * after pointing RbmApi.config.baseUrl at it. Each test covers one area of the API and checks the
 * parsed model. The areas are a station group with its streams, layouts and underwriting; the
 * schedules of a day; segment search with paging; and creating, reading and updating a user. The
 * user test relies on api keeping the credentials it is given, and on updateUser replacing the
 * password in them.
 */
package com.calravel.rbm.impl

import com.calravel.rbm.AuthenticationException
import com.calravel.rbm.Credentials
import com.calravel.rbm.RbmApi
import com.calravel.rbm.RbmRequestErrorException
import com.calravel.rbm.data.Codec
import com.calravel.rbm.data.ElementOverlay
import com.calravel.rbm.data.Stream
import com.calravel.rbm.data.blocked
import com.calravel.rbm.data.endJavaLocalDateTime
import com.calravel.rbm.data.startJavaLocalTime
import com.calravel.stubs.rbm.RbmServer
import java.time.LocalTime
import kotlinx.datetime.LocalDate
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RbmApiImplTest {
    companion object {
        private lateinit var server: RbmServer

        @JvmStatic @BeforeClass fun start() {
            server = RbmServer.start()
            RbmApi.config.baseUrl = server.baseUrl()
        }

        @JvmStatic @AfterClass fun stop() = server.stop()
    }

    /**
     * JUnit 4 builds a new test instance for each test method, so credentials set on api in one
     * test never reach another.
     */
    private val api = RbmApiImpl()

    @Test fun stationGroupWithStreamsAndLayouts() {
        // The codecs after the station id are the accepted ones; streams of any other codec are
        // left out of every station.
        val stations = api.getStationGroup(1002, Codec.MP3, Codec.AAC)
        assertEquals(listOf(1001, 1002, 1003, 1004), stations.map { it.id })
        val one = stations[0]
        assertEquals("Station One", one.name)
        assertEquals("WONE", one.callsign)
        assertEquals(1, one.stationGroupOrder)
        assertEquals(listOf(1002, 1003, 1004), one.stationChannelOrder)
        assertEquals("America/Chicago", one.timeZone)
        assertEquals(server.baseUrl() + "/images/station-one-large.png", one.fullLargeLogoUrl)
        // HLS is not accepted, so only the MP3 and AAC streams come
        assertEquals(listOf(Codec.MP3, Codec.AAC), one.streams.map { it.codec })
        assertEquals(1, one.defaultStream!!.id)
        assertEquals(Stream.AudioEngine.Direct, one.streams[0].audioEngine)
        assertEquals(listOf("Headlines", "Stories"), one.newsFeeds.map { it.title })

        val news = one.stationLayouts[0]
        assertEquals(server.baseUrl() + "/feeds/news.rss", news.feedUrl)
        assertEquals("Local", news.selection)
        assertEquals(2, news.selectionQuantity)
        assertEquals(listOf(ElementOverlay.Type.DISPLAY_FEATURE, ElementOverlay.Type.MAIN_DISPLAY_FEATURE),
            news.elementOverlays.map { it.type })
        assertTrue(one.containsNewsRiver())
        assertEquals(11, one.findNewsRiver()!!.id)
        // A bound rather than an exact value, since the ratio is a float.
        assertTrue(one.stationLayouts[1].displayStyle.displayStyle.aspectRatio.ratio() > 1.7f)

        val underwriting = one.findUnderwritingById(501)!!
        assertTrue(underwriting.hasAudioPreroll())
        assertTrue(underwriting.hasFullVisualAd() && underwriting.hasBannerVisualAd())
        // single() also asserts that there is exactly one FullLarge visual ad.
        assertEquals(640, underwriting.findVisualAdsByStyle("FullLarge").single().width)

        assertTrue(stations[2].hasAuthenticatedLiveContent())
        // With HLS as the only accepted codec, the third station of group 1003 keeps just its HLS
        // stream.
        assertEquals(listOf(Codec.HLS), api.getStationGroup(1003, Codec.HLS)[2].streams.map { it.codec })
    }

    @Test fun schedulesOfADay() {
        val monday = api.getSchedules(1001, LocalDate(2024, 5, 6))
        assertEquals(listOf("Overnight Acoustic", "Morning Roots", "Midday Strings", "Valley Folk Hour", "Evening Ballads"),
            monday.map { it.program!!.title })
        // Every schedule carries the requested day and station id.
        assertTrue(monday.all { it.day == LocalDate(2024, 5, 6) && it.stationId == 1001 })
        assertEquals(LocalTime.of(6, 0), monday[1].startJavaLocalTime())
        // ends at midnight: the end of that day
        assertEquals(java.time.LocalDate.of(2024, 5, 7).atStartOfDay(), monday[4].endJavaLocalDateTime())
        assertEquals(Codec.MP3, monday[0].program!!.mediaType)

        val saturday = api.getSchedules(1002, LocalDate(2024, 5, 11))
        assertEquals(listOf(false, false, true, false), saturday.map { it.blocked })
    }

    @Test fun segmentSearchWithPaging() {
        // Both the capitalized and the lowercase query match. The second and third arguments page
        // the hits: 0 and 2 give two, 2 and 2 the next two, and at 4 none are left.
        val first = api.searchSegments("Banjo", 0, 2, "RBMOnDemand", 1001)
        assertEquals(listOf(3012, 3002), first.map { it.id })
        assertEquals(listOf(3004, 3001), api.searchSegments("banjo", 2, 2, "RBMOnDemand", null).map { it.id })
        assertTrue(api.searchSegments("banjo", 4, 2, null, null).isEmpty())
        // A source holding none of these segments gives an empty list rather than an error.
        assertTrue(api.searchSegments("banjo", 0, 10, "Archive", null).isEmpty())

        val duets = first[1]
        assertEquals("Fiddle and banjo duets", duets.title)
        assertEquals(server.baseUrl() + "/audio/3002.mp3", duets.audioUrl)
        assertTrue(duets.hasAudio())
        assertEquals(1750, duets.length)
        // airDate is a java.util.Date at local midnight of that day, matching a SimpleDateFormat
        // parse in the default time zone.
        assertEquals(java.text.SimpleDateFormat("yyyy-MM-dd").parse("2024-05-13"), duets.airDate)
        assertEquals("Fiddle and banjo duets live in the studio.", duets.shortDescription)
        assertEquals("Valley Folk Hour", duets.program!!.title)
        assertEquals("Open Air Network", duets.program!!.network!!.name)
    }

    @Test fun userCreateGetUpdateAndErrors() {
        val user = RadioBookmarkClient.createUserInfo("new.listener@example.com", "pass1234", 1001)
        // createUser returns Credentials for the new login but does not put them on api, as the
        // AuthenticationException below shows.
        val credentials = api.createUser(user)
        assertEquals("new.listener@example.com", credentials.username)

        try {
            api.getUser()
            fail()
        } catch (e: AuthenticationException) {
        }
        api.credentials = credentials
        val read = api.getUser()
        assertEquals("new.listener@example.com", read.login)
        assertEquals("pass1234", read.password)
        assertEquals(1001, read.stationId)

        read.password = "changed99"
        // updateUser also writes the new password into api.credentials, so the next getUser signs
        // in with changed99.
        api.updateUser(read)
        assertEquals("changed99", api.credentials!!.password)
        assertEquals(1001, api.getUser().stationId)

        // The old password is now refused, since the server holds changed99.
        api.credentials = Credentials("new.listener@example.com", "pass1234")
        try {
            api.getUser()
            fail()
        } catch (e: AuthenticationException) {
        }

        try {
            // The login is already known to the server and "abc" is one character under the
            // minimum of four, so one exception carries both messages.
            api.createUser(RadioBookmarkClient.createUserInfo("listener@example.com", "abc", 1001))
            fail()
        } catch (e: RbmRequestErrorException) {
            assertTrue(e.contains("Login has already been taken"))
            assertTrue(e.contains("Password is too short (minimum is 4 characters)"))
            // A check that passed adds no message.
            assertFalse(e.contains("Email can't be blank"))
        }
    }
}
