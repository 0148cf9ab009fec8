/*
 * Checks that a mount's provisioning answer parses into its server address and suffixes, and that
 * the mount's sideband event stream yields ad cues. Each test starts a fresh StreamServer and a
 * TritonServer built on it in start, and stops both in stop, so no server state carries from one
 * test to the next. Both tests share one OkHttpClient.
 */
package com.calravel.pma.feature.triton

import com.calravel.pma.feature.triton.data.ProvisioningResponseImpl
import com.calravel.pma.feature.triton.data.sse.Sse
import com.calravel.pma.feature.triton.entity.SidebandMetadata
import com.calravel.stubs.stream.StreamServer
import com.calravel.stubs.triton.TritonServer
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A Triton mount's provisioning answer and its sideband metadata events, read as the app reads them. */
@RunWith(RobolectricTestRunner::class)
class TritonProvisioningTest {
    private lateinit var stream: StreamServer
    private lateinit var triton: TritonServer
    private val http = OkHttpClient()

    @Before
    fun start() {
        stream = StreamServer.start()
        // The Triton server is given the stream server's base URL, so it has to start second; stop
        // shuts them down in the reverse order.
        triton = TritonServer.start(stream.baseUrl())
    }

    @After
    fun stop() {
        triton.stop()
        stream.stop()
    }

    /**
     * Asks for the mount with fixed version and transport values, then parses the body stream with
     * ProvisioningResponseImpl.parse. use closes the response once parsing is done, and !! turns a
     * null parse result into a failure.
     */
    private fun provision(mount: String) =
        http.newCall(Request.Builder().url("${triton.baseUrl()}/api/livestream?mount=$mount&version=1.9&transports=http").build())
            .execute().use { ProvisioningResponseImpl.parse(it.body!!.byteStream()) }!!

    @Test
    fun provisioningNamesTheMountsServerAndItsSidebandSuffixes() {
        val response = provision("FOLKRADIO")
        assertEquals("FOLKRADIO", response.mount)
        assertEquals("http", response.serverProtocol)
        // The protocol, IP and port put back together must equal the Triton server's base URL, so
        // the answer points at that same server.
        assertEquals(triton.baseUrl(), "${response.serverProtocol}://${response.serverIp}:${response.serverPort}")
        assertEquals("_SC", response.streamSuffix)
        assertEquals("_SBM", response.metadataSuffix)
    }

    @Test
    fun sidebandEventsCarryTheAdCues() {
        // take(2) ends the subscription after two events, so blockingGet returns instead of
        // waiting on an open event stream.
        val events = Sse.RxSse(http).connectTo("${triton.baseUrl()}/FOLKRADIO_SBM?sbmid=session-1")
            .take(2).toList().blockingGet()
        val cues = events.map { Gson().fromJson(it.data, SidebandMetadata::class.java).parameters }
        assertEquals(listOf("TRI-1001", "TRI-1002"), cues.map { it.ad_id })
        assertEquals(listOf(15000, 30000), cues.map { it.cue_time_duration })
        assertEquals("${triton.baseUrl()}/vast?ad_id=TRI-1001", cues[0].ad_vast_url)
        // Each event id is the sbmid from the URL with a running count appended: session-1-1, then
        // session-1-2.
        assertEquals(listOf("session-1-1", "session-1-2"), events.map { it.lastId })
    }
}
