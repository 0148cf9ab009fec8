/*
 * Runs BitlyUrlShortener against a BitlyServer that is started once for the class with the token
 * test-token and published through the bitly.baseUrl system property. stop clears that property
 * again. Shortening the same long URL twice must give the same link, and another URL must give a
 * different one. The link must answer with a 301 to the long URL. A shortener holding another
 * token must get an IOException.
 */
package com.calravel.pra.urlshortener

import com.calravel.pra.urlshortener.bitly.BitlyUrlShortener
import com.calravel.stubs.bitly.BitlyServer
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BitlyUrlShortenerTest {
    companion object {
        private lateinit var server: BitlyServer

        @JvmStatic @BeforeClass fun start() {
            server = BitlyServer.start("test-token")
            // The property is set here, before any test creates a shortener.
            System.setProperty("bitly.baseUrl", server.baseUrl())
        }

        @JvmStatic @AfterClass fun stop() {
            server.stop()
            System.clearProperty("bitly.baseUrl")
        }
    }

    @Test fun shortLinksLeadBackToTheLongUrl() {
        val shortener = BitlyUrlShortener("test-token")
        val longUrl = "https://example.org/segments/42?station=1002&share=1"
        val link = shortener.shorten(longUrl)
        assertTrue(link, link.startsWith(server.baseUrl() + "/"))
        assertEquals(link, shortener.shorten(longUrl))
        assertNotEquals(link, shortener.shorten("https://example.org/segments/43"))

        val connection = URL(link).openConnection() as HttpURLConnection
        // Redirects are not followed, so responseCode is the server's own 301 and the Location
        // header can be read.
        connection.instanceFollowRedirects = false
        assertEquals(301, connection.responseCode)
        assertEquals(longUrl, connection.getHeaderField("Location"))
    }

    @Test(expected = IOException::class) fun anotherAccountsTokenIsRefused() {
        // The server was started for test-token, so other-token is refused and shorten throws, as
        // the expected attribute requires.
        BitlyUrlShortener("other-token").shorten("https://example.org/")
    }
}
