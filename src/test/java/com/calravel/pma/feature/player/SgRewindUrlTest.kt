package com.calravel.pma.feature.player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** How an SG rewind stream's URL carries the time shift. */
class SgRewindUrlTest {
    @Test
    fun shiftGoesIntoTheTimeshiftPartOfTheUrl() {
        val sgrewind = "https://host/sgrewind/folk/playlist.m3u8?token=1"
        assertTrue(isSgRewindUrl(sgrewind))
        // The two numbers go into the file name ahead of .m3u8 as timeshift-300-20, and the query
        // string is kept.
        assertEquals("https://host/sgrewind/folk/playlist_dvr_timeshift-300-20.m3u8?token=1", fixUrl(sgrewind, 300, 20))

        // an already shifted URL gets the new shift in place of the old one
        val shifted = "https://host/folk/playlist_dvr_timeshift-600-20.m3u8"
        assertTrue(isSgRewindUrl(shifted))
        // A null last argument keeps the old URL's 20, and only the 600 is replaced.
        assertEquals("https://host/folk/playlist_dvr_timeshift-45-20.m3u8", fixUrl(shifted, 45, null))

        // other streams are neither SG rewind nor changed
        val plain = "https://host/folk/playlist.m3u8"
        assertFalse(isSgRewindUrl(plain))
        assertEquals(plain, fixUrl(plain, 300, 20))
    }
}
