package com.calravel.pra.urlshortener.bitly

import com.calravel.commons.connection.http.Httpx
import java.io.IOException
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Shortens links with the Bitly API (v4 "shorten") under the account of [accessToken].
 */
class BitlyUrlShortener(private val accessToken: String) {

    /**
     * Returns the short link of [longUrl]; a refused or failed request throws.
     */
    @Throws(IOException::class, JSONException::class)
    fun shorten(longUrl: String): String {
        // JSONObject escapes the URL as a JSON string.
        val body = JSONObject().put("long_url", longUrl).toString()
        val request = Httpx.newOkRequest()
            .url("$baseUrl/v4/shorten")
            .header("Authorization", "Bearer $accessToken")
            .post(body.toRequestBody(Httpx.MEDIA_TYPE_JSON))
            .build()
        Httpx.executeRequest(Httpx.getClient(), request).use { response ->
            val text = response.body!!.string()
            if (!response.isSuccessful) {
                throw IOException("Bitly refused to shorten (HTTP ${response.code}): $text")
            }
            // Throws JSONException when the answer has no "link".
            return JSONObject(text).getString("link")
        }
    }

    private companion object {
        /**
         * Read on every call, so setting the "bitly.baseUrl" system property redirects requests,
         * even after this class is loaded.
         */
        val baseUrl: String get() = System.getProperty("bitly.baseUrl", "https://api-ssl.bitly.com")
    }
}
