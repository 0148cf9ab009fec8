package com.calravel.pma.core.network

import com.calravel.commons.connection.http.Httpx
import java.io.IOException
import okhttp3.OkHttpClient

/**
 * Plain text GETs over the given client, with the app's User-Agent.
 */
class Network(private val client: OkHttpClient) {

    /**
     * Returns the body of a successful response; a failed call or an error status throws
     * IOException.
     */
    @Throws(IOException::class)
    fun call(url: String): String {
        // use closes the response on every path, including the thrown error status.
        Httpx.executeRequest(client, Httpx.newOkRequest().url(url).build()).use { response ->
            if (!response.isSuccessful) {
                throw IOException("HTTP ${response.code} for $url")
            }
            // The whole body is read into memory at once.
            return response.body!!.string()
        }
    }
}
