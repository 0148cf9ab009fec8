package com.calravel.pbs

import com.calravel.pma.feature.pbs.tvss.data.net.PbsScheduleApi
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing
import com.calravel.pma.feature.pbs.tvss.data.net.dto.getProgramFor
import com.calravel.pma.feature.pbs.tvss.data.net.dto.NO_PROGRAM_FOUND
import com.calravel.pma.feature.pbs.tvss.data.net.dto.setFoundProgram
import com.calravel.stubs.pbs.PbsServer
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import retrofit2.HttpException

/** A station's TV schedule (TVSS) for a requested day, from the TVSS stand-in, and the listing rules. */
class TvScheduleTest {
    companion object {
        private lateinit var server: PbsServer

        /**
         * BeforeClass runs before any instance exists, so the server is up and registered before
         * the api field of each test instance is built.
         */
        @JvmStatic @BeforeClass fun start() {
            server = PbsServer.start()
            server.useForApp()
        }

        @JvmStatic @AfterClass fun stop() = server.stop()

        // a Wednesday and a Saturday
        private val WEEKDAY = DateTime(2026, 12, 9, 0, 0)
        private val SATURDAY = DateTime(2026, 12, 12, 0, 0)
    }

    private val api = PbsScheduleApi.get()

    /**
     * Blocks until the schedule arrives, then tags it with the requested date; the copy test
     * relies on this, since it expects copy.date to equal WEEKDAY.
     */
    private fun day(date: DateTime) = api.schedule("key", "kstb", date).blockingGet().apply { setDate(date) }

    @Test fun listingsOfTheRequestedDayPerChannel() {
        val weekday = day(WEEKDAY)
        assertEquals(listOf("KSTBDT", "KSTBDT2"), weekday.feeds.map { it.short_name })
        // The lowercase name still finds the KSTBDT channel, so this lookup does not depend on
        // letter case.
        val main = weekday.searchFeedListingsByShortName("kstbdt")
        // the channel's day is covered from midnight to midnight, each listing dated on the requested day
        assertEquals(24 * 60, main.sumOf { it.minutes })
        // The first listing starts at midnight of the requested day.
        assertEquals(WEEKDAY, main.first().dateTime)
        assertEquals(WEEKDAY.withHourOfDay(19), main.single { it.start_time == "1900" }.dateTime)
        // A start_time of "1900" gives 19 × 60 = 1140 minutes after midnight.
        assertEquals(19 * 60, main.single { it.start_time == "1900" }.startTimeMinutes)
        // some programs carry a 16:9 picture served by the stand-in
        val withImage = main.first { it.title == "Nature Walks" }
        assertEquals("16:9", withImage.images.single().ratio)
        assertTrue(withImage.images.single().image.startsWith(server.baseUrl()))
        // A program without a picture has an empty images list rather than null.
        assertTrue(main.first { it.title == "Kitchen Basics" }.images.isEmpty())

        // the weekday rows differ from the weekend ones
        val primeWeekday = weekday.searchFeedListingsByShortName("KSTBDT2").single { it.start_time == "1900" }
        val primeSaturday = day(SATURDAY).searchFeedListingsByShortName("KSTBDT2").single { it.start_time == "1900" }
        assertEquals("Family Film", primeWeekday.title)
        assertEquals("Weekend Quiz", primeSaturday.title)
        assertEquals(DateTimeConstants.SATURDAY, primeSaturday.dateTime.dayOfWeek)

        // An unknown channel yields an empty list instead of an error.
        assertTrue(weekday.searchFeedListingsByShortName("KSTBDT9").isEmpty())
    }

    /**
     * Refusals surface from blockingGet as retrofit HttpException carrying the server's status:
     * 404 for an unknown station and 401 for an empty key.
     */
    @Test fun refusedRequests() {
        try {
            api.schedule("key", "NOPE", WEEKDAY).blockingGet()
            fail("unknown station")
        } catch (e: HttpException) {
            assertEquals(404, e.code())
        }
        try {
            api.schedule("", "KSTB", WEEKDAY).blockingGet()
            fail("no key")
        } catch (e: HttpException) {
            assertEquals(401, e.code())
        }
    }

    @Test fun listingRules() {
        val listing = day(WEEKDAY).searchFeedListingsByShortName("KSTBDT").single { it.start_time == "1900" }
        // on air from its start, up to but not at its end
        assertTrue(listing.checkTime(listing.dateTime))
        assertTrue(listing.checkTime(listing.dateTime.plusMinutes(listing.minutes - 1)))
        assertFalse(listing.checkTime(listing.dateTime.plusMinutes(listing.minutes)))
        assertFalse(listing.checkTime(listing.dateTime.minusMillis(1)))
        // A Listing built empty is never on air.
        assertFalse(Listing().checkTime(DateTime.now()))

        // a search that found no program is remembered as NO_PROGRAM_FOUND, not as "not searched"
        assertNull(listing.getProgramFor())
        listing.setFoundProgram(null)
        assertSame(NO_PROGRAM_FOUND, listing.getProgramFor())
    }

    @Test fun copiesAreIndependent() {
        val schedule = day(WEEKDAY)
        // Each listing is copied through the given lambda, so the copy's listings can be changed
        // without touching the fetched schedule.
        val copy = schedule.deepCopy { it.copy() }
        val original = schedule.searchFeedListingsByShortName("KSTBDT").first { it.images.isNotEmpty() }
        val copied = copy.searchFeedListingsByShortName("KSTBDT").first { it.images.isNotEmpty() }
        assertNotSame(original, copied)
        assertEquals(original.dateTime, copied.dateTime)
        copied.images = null
        copied.title = "changed"
        // The original still has its single image and its title after the copy was changed.
        assertEquals(1, original.images.size)
        assertEquals("Nature Walks", original.title)
        assertEquals(WEEKDAY, copy.date)
    }
}
