/*
 * Reads stations and on-demand programs through RbmWebApi and AndroidPullStationsDAO from an
 * RbmServer started once for the class. start points RbmApi.config at the server and makes 1001
 * the brand station before any test calls the API. Expected id lists follow the server's answer
 * order. Dates are parsed as yyyyMMdd in the default time zone.
 */
package com.calravel.rbm.api

import com.calravel.dao.AndroidPullStationsDAO
import com.calravel.rbm.RbmApi
import com.calravel.rbm.data.Codec
import com.calravel.stubs.rbm.RbmServer
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnDemandAndStationsTest {
    companion object {
        private lateinit var server: RbmServer

        @JvmStatic @BeforeClass fun start() {
            server = RbmServer.start()
            // RbmApi.config is global, so it has to be set before the first API call; it stays set
            // after the class has run.
            RbmApi.config.baseUrl = server.baseUrl()
            RbmApi.config.brandStationIdSupplier = com.annimon.stream.function.IntSupplier { 1001 }
        }

        @JvmStatic @AfterClass fun stop() = server.stop()
    }

    private val dao = AndroidPullStationsDAO()
    /**
     * Locale.ROOT keeps the parsing independent of the machine's locale, and !! turns an
     * unparsable date into a failure.
     */
    private fun day(s: String) = SimpleDateFormat("yyyyMMdd", Locale.ROOT).parse(s)!!

    @Test fun stationGroupFailsInsteadOfGivingNothing() {
        val api = RbmWebApi()
        // The MP3 group for station 1003 holds four stations, 1003 among them. The unknown id 4242
        // must end the Single with an error rather than an empty list.
        assertEquals(listOf(1001, 1002, 1003, 1004), api.getStationGroup(1003, Codec.MP3).blockingGet().map { it.id })
        api.getStationGroup(4242).test().await().assertError(Exception::class.java)
    }

    @Test fun onDemandOverviewOfAStation() {
        val api = RbmWebApi()
        // programs of station One's weekly grid, in grid order; station Three offers none
        assertEquals(listOf(205, 202, 203, 201, 204, 206), api.getOnDemandOverview(1001).blockingGet().programs().map { it.id })
        assertTrue(api.getOnDemandOverview(1003).blockingGet().programs().isEmpty())
    }

    @Test fun programsByDaysAndMediaTypes() {
        // Monday 2024-05-06 only: no weekend program
        val monday = dao.getIndividualOnDemandPrograms(1001, day("20240506"), day("20240506"), arrayOf(Codec.MP3), true)
        // This is the overview's order without 206, which drops out when the range is a single
        // Monday.
        assertEquals(listOf(205, 202, 203, 201, 204), monday.map { it.id })
        assertEquals(server.baseUrl() + "/images/program-201.png", monday.first { it.id == 201 }.programLogo)
        // without logos; AAC programs of station Two only
        val two = dao.getIndividualOnDemandPrograms(1002, day("20240506"), day("20240512"), arrayOf(Codec.AAC), false)
        // Station 1002 in AAC over the whole week gives 208 and then 207. Logos are off here, and
        // the assertNull below shows that false leaves programLogo null.
        assertEquals(listOf(208, 207), two.map { it.id })
        // the whole group, of every accepted type
        assertEquals(listOf(205, 202, 203, 201, 204, 206, 208, 207, 215),
            dao.getOnDemandPrograms(arrayOf(Codec.MP3, Codec.AAC, Codec.HLS)).map { it.id })
        assertNull(dao.getIndividualOnDemandPrograms(1001, day("20240506"), day("20240506"), arrayOf(Codec.MP3), false)
            .first { it.id == 201 }.programLogo)
    }

    @Test fun programSegmentsAiredInARange() {
        // The end date decides which segments count: two up to the 15th, four up to the 31st.
        val program = dao.getOnDemandProgramSegments(201, day("20240501"), day("20240515"))
        assertEquals("Valley Folk Hour", program.title)
        assertEquals(listOf(3001, 3002), program.segments.map { it.id })
        assertEquals(4, dao.getOnDemandProgramSegments(201, day("20240501"), day("20240531")).segments.size)
    }

    @Test fun allStations() {
        // There are six stations in all, two more than station 1003's group returns above.
        assertEquals(listOf(1001, 1002, 1003, 1004, 2001, 2002), AndroidPullStationsDAO.getAllStations().map { it.id })
    }
}
