/*
 * Sends play requests through MediaUriDispatcher, built from the mapping interface, the base URI
 * and a search-URI builder. Results arrive asynchronously, either as a played Runnable appending
 * to played or as an error passed to the request's callback. The test waits for each result before
 * the next request, so played keeps request order and each failure is counted once.
 */
package com.calravel.pma.feature.player

import android.net.Uri
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat.MediaItem
import com.calravel.commons.func.Function
import com.calravel.pma.feature.player.service.common.BrowserUriRequestMapping
import com.calravel.pma.feature.player.service.dispatcher.MediaUriDispatcher
import com.calravel.pma.feature.player.service.dispatcher.UriDispatcher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Play requests of the media session reach the mapping method their id names, or report an error. */
@RunWith(RobolectricTestRunner::class)
class MediaUriDispatchTest {
    /**
     * Filled only when a play Runnable is run.
     */
    private val played = mutableListOf<String>()
    /**
     * Filled by the error callbacks given to each request.
     */
    private val errors = mutableListOf<Throwable>()

    private val mapping = object : BrowserUriRequestMapping<MediaItem> {
        override fun root() = emptyList<MediaItem>()
        override fun empty() = emptyList<MediaItem>()
        override fun live() = emptyList<MediaItem>()
        override fun playStation(stationId: Int) = Runnable { played += "station $stationId" }
        override fun ondemand() = emptyList<MediaItem>()
        override fun programs(stationId: Int) = emptyList<MediaItem>()
        override fun program(stationId: Int, programId: Int) = emptyList<MediaItem>()
        override fun playSegment(stationId: Int, programId: Int, segmentId: Int) =
            Runnable { played += "segment $segmentId of $programId of $stationId" }
        override fun playForSearch(q: String) = Runnable { played += "search $q" }
    }

    /**
     * For a search, the text is wrapped as the q parameter of the search URI. appendQueryParameter
     * encodes the space in "barn dance".
     */
    private val dispatcher = MediaUriDispatcher(
        UriDispatcher.Mapping(BrowserUriRequestMapping::class.java, mapping),
        Uri.parse(BrowserUriRequestMapping.BASE_URI),
        Function { q -> Uri.parse(BrowserUriRequestMapping.URI_SEARCH).buildUpon().appendQueryParameter("q", q).build() }
    )

    /**
     * Polls until count results have come in. Each 20 ms it runs whatever is queued on the main
     * looper, since results may be posted there. It gives up after 10 s, so a lost result fails
     * the assertions instead of hanging the test.
     */
    private fun awaitResults(count: Int) {
        val deadline = System.currentTimeMillis() + 10_000
        while (played.size + errors.size < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun playRequestsRunTheMethodTheirIdNames() {
        val base = BrowserUriRequestMapping.BASE_URI
        // Waiting after each request keeps played in request order.
        dispatcher.requestPlaybackForId("$base/root/live/7") { errors += it }
        awaitResults(1)
        dispatcher.requestPlaybackForId("$base/root/ondemand/3/5/8") { errors += it }
        awaitResults(2)
        dispatcher.requestPlaybackForSearch("barn dance") { errors += it }
        awaitResults(3)
        assertEquals(listOf("station 7", "segment 8 of 5 of 3", "search barn dance"), played)

        // an id no method maps, or one that names a list rather than playback, is an error
        dispatcher.requestPlaybackForId("$base/nowhere") { errors += it }
        // The dispatcher maps no method to /nowhere, so the request is expected to report an
        // error.
        awaitResults(4)
        // /root/ondemand/3 names the programs list rather than a play method, so it too is
        // expected to end as an error.
        dispatcher.requestPlaybackForId("$base/root/ondemand/3") { errors += it }
        awaitResults(5)
        // The 3 plays and 2 errors make up all 5 results awaited.
        assertEquals(3, played.size)
        assertEquals(2, errors.size)
    }
}
