/*
 * Tests TritonImpl's prepareLiveStreamUrl and its session manager against one StreamServer and
 * TritonServer shared by the whole class. tritonWith builds each TritonImpl from the application
 * and a Configuration that asks for a listener id and 300x250 banners, with full-screen companions
 * switched on or off. A provisioned FOLKRADIO URL is rewritten to the mount's stream with sbmid,
 * banners and lsid. The other URLs keep their path and only gain lsid. The session test starts a
 * session, pumps the main looper until one sideband event with its HTML arrives, and then stops
 * the session.
 */
package com.calravel.pma.feature.triton

import android.net.Uri
import android.os.Looper
import com.calravel.pma.feature.triton.data.TritonImpl
import com.calravel.pma.feature.triton.entity.Configuration
import com.calravel.pma.feature.triton.entity.SidebandMetadata
import com.calravel.stubs.stream.StreamServer
import com.calravel.stubs.triton.TritonServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A Triton live stream URL is provisioned into a session: the player gets the mount's stream with
 * the session id, and the session's sideband metadata brings the ad's HTML.
 */
@RunWith(RobolectricTestRunner::class)
class TritonSessionTest {
    companion object {
        // One pair of servers for the class: the Triton base URL is read once, when TritonImpl is loaded.
        private lateinit var stream: StreamServer
        private lateinit var triton: TritonServer

        @JvmStatic
        @BeforeClass
        fun start() {
            stream = StreamServer.start()
            triton = TritonServer.start(stream.baseUrl())
            // This is set before any test creates a TritonImpl. The companion's comment says the
            // base URL is read once, when the class is loaded, so a later change would not reach
            // it.
            System.setProperty("triton.baseUrl", triton.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stop() {
            triton.stop()
            stream.stop()
        }
    }

    private fun tritonWith(companions: Boolean) = TritonImpl(
        RuntimeEnvironment.getApplication(),
        Configuration().apply {
            addLiveStreamUniqueId = true
            displayFullScreenCompanion = companions
            bannerFormats = "300x250"
        }
    )

    @Test
    fun provisionedStreamCarriesTheSessionAndItsAdComesOverTheSideband() {
        val triton = tritonWith(companions = true)
        // Companion.triton names the class's server here, because the local val triton shadows it.
        val url = triton.prepareLiveStreamUrl(Uri.parse("${Companion.triton.baseUrl()}/pls/FOLKRADIO.pls"))
        // Only scheme, authority and path are compared, leaving out the query with its sbmid and
        // other parameters, which are checked one by one below.
        assertEquals("${Companion.triton.baseUrl()}/FOLKRADIO_SC", "${url.scheme}://${url.encodedAuthority}${url.path}")
        val sbmid = url.getQueryParameter("sbmid")!!
        assertEquals("300x250", url.getQueryParameter("banners"))
        assertTrue(url.getQueryParameter("lsid")!!.startsWith("app:"))

        val got = mutableListOf<Pair<SidebandMetadata, String>>()
        val sessions = triton.sessionManager()!!
        sessions.sessionListener = { sbm, html -> got += sbm to html }
        // The loop sleeps 50 ms and then idles the main looper so that work posted to it runs. It
        // ends at the first event or after 10 seconds.
        sessions.startSession()
        val deadline = System.currentTimeMillis() + 10_000
        while (got.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        sessions.stopSession()
        // single fails if no event arrived before the deadline, and also if more than one did.
        val (sbm, html) = got.single()
        assertEquals("TRI-1001", sbm.parameters.ad_id)
        assertTrue(html, html.contains("Hill Country Guitars"))
        // The !! where sbmid was read has already thrown if the parameter was missing.
        assertNotNull(sbmid)
    }

    @Test
    fun withoutCompanionsOrForOtherStreamsOnlyTheListenerIdIsAdded() {
        val plain = tritonWith(companions = false)
        // With companions off, the playlist URL stays as it is, its own x parameter included, and
        // only lsid is added.
        val url = plain.prepareLiveStreamUrl(Uri.parse("${triton.baseUrl()}/pls/FOLKRADIO.pls?x=1"))
        assertEquals("${triton.baseUrl()}/pls/FOLKRADIO.pls", "${url.scheme}://${url.encodedAuthority}${url.path}")
        assertEquals("1", url.getQueryParameter("x"))
        assertTrue(url.getQueryParameter("lsid")!!.startsWith("app:"))

        // A URL on the stream server rather than the Triton server is not provisioned, even with
        // companions on.
        val other = tritonWith(companions = true).prepareLiveStreamUrl(Uri.parse("${stream.baseUrl()}/live.mp3"))
        assertEquals("${stream.baseUrl()}/live.mp3", "${other.scheme}://${other.encodedAuthority}${other.path}")
        assertTrue(other.getQueryParameter("lsid")!!.startsWith("app:"))
    }

    @Test
    fun aMountWithNoPlayableSidebandMountpointKeepsItsOwnStreamUrl() {
        // For this mount the playlist URL is kept and only lsid is added, even though companions
        // are on.
        val url = tritonWith(companions = true).prepareLiveStreamUrl(Uri.parse("${triton.baseUrl()}/pls/NEWSRADIO.pls"))
        assertEquals("${triton.baseUrl()}/pls/NEWSRADIO.pls", "${url.scheme}://${url.encodedAuthority}${url.path}")
        assertTrue(url.getQueryParameter("lsid")!!.startsWith("app:"))
    }
}
