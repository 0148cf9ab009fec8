/*
 * Runs Httpx against an in-process JDK HttpServer bound to a loopback address. The handler echoes
 * the method, the User-Agent and the body on /echo. On /private it demands Basic credentials, and
 * every other path gets a 404. tearDown resets the global authenticator and user agent, which are
 * process-wide state, and then stops the server.
 */
package com.calravel.commons

import com.calravel.commons.connection.http.Httpx
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HttpxTest {
    /**
     * Port 0 lets the system pick a free port, and base reads the real port back.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val auth = exchange.requestHeaders.getFirst("Authorization")
            val (code, body) = when (exchange.requestURI.path) {
                "/echo" -> 200 to "${exchange.requestMethod} ${exchange.requestHeaders.getFirst("User-Agent")} " +
                    exchange.requestBody.readBytes().decodeToString()
                "/private" -> if (auth == "Basic " + Base64.getEncoder().encodeToString("ann:pw".toByteArray())) 200 to "welcome"
                    else { exchange.responseHeaders.add("WWW-Authenticate", "Basic realm=\"r\""); 401 to "who?" }
                else -> 404 to "missing"
            }
            val bytes = body.toByteArray()
            // The content length has to be sent before the body; closing the stream in the use
            // block ends the exchange.
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun tearDown() {
        Httpx.uninstallBasicAuthenticator()
        Httpx.Config.GLOBAL.userAgent = null
        server.stop(0)
    }

    @Test
    fun requestsCarryBodiesHeadersAndAuth() {
        Httpx.Config.GLOBAL.userAgent = "test-agent"
        // The echoed text shows the method, the global user agent and the posted XML body.
        assertEquals("POST test-agent <a/>", Httpx.request("$base/echo").post(Httpx.MEDIA_TYPE_XML, "<a/>").execute().body!!.string())
        // getString returns the body even for a 404, while getStringQuietly gives null for both
        // the 404 and the unanswered 401 challenge.
        assertEquals("missing", Httpx.getString("$base/nothing"))
        assertNull(Httpx.getStringQuietly("$base/nothing"))
        assertNull(Httpx.getStringQuietly("$base/private"))
        assertEquals("welcome", Httpx.request("$base/private").authBasic("ann", "pw").execute().body!!.string())
        Httpx.installBasicAuthenticator("ann", "pw")
        // With the global authenticator installed, the 401 challenge is answered without any
        // credentials on the request.
        assertEquals("welcome", Httpx.getStringQuietly("$base/private"))
        Httpx.uninstallBasicAuthenticator()
        // Once the authenticator is uninstalled, a bare request gets the 401 again.
        assertEquals(401, Httpx.request("$base/private").execute().code)
    }
}
