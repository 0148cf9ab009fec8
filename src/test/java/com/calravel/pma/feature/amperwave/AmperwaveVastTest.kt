package com.calravel.pma.feature.amperwave

import com.calravel.pma.feature.amperwave.data.VastLoader
import com.calravel.stubs.amperwave.AmperwaveServer
import com.calravel.stubs.stream.StreamServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An Amperwave VAST answer becomes the HTML snippet of its first companion banner. */
@RunWith(RobolectricTestRunner::class)
class AmperwaveVastTest {
    private lateinit var stream: StreamServer
    private lateinit var amperwave: AmperwaveServer

    @Before
    fun start() {
        stream = StreamServer.start()
        // The gateway server takes the stream server's base URL, so the stream server has to start
        // first; stop() shuts them down in reverse order.
        amperwave = AmperwaveServer.start(stream.baseUrl())
    }

    @After
    fun stop() {
        amperwave.stop()
        stream.stop()
    }

    @Test
    fun vastAnswerGivesTheCompanionBannerWithItsClickThrough() {
        val base = amperwave.baseUrl()
        val html = VastLoader().load("$base/gateway/getmediavast.php?sid=123")
        // For sid 123 the companion image is a 300x250 PNG served under the gateway's own base
        // URL.
        assertTrue(html, html.contains("src=\"$base/companion/123-300x250.png\""))
        // the snippet escapes its attribute values
        assertTrue(html, html.contains("href=\"$base/click?sid&#x3D;123\""))

        // A second load with another sid must name that sid's image.
        val other = VastLoader().load("$base/gateway/getmediavast.php?sid=456")
        assertTrue(other, other.contains("$base/companion/456-300x250.png"))
    }
}
