/*
 * Turns an HttpRequest into an OkHttp request with the same URL, method and headers, runs it on
 * the calling thread and returns the whole body as text.
 */
package com.calravel.pma.core.network.impl

import com.calravel.pma.core.network.model.HttpClient
import com.calravel.pma.core.network.model.HttpRequest
import com.calravel.pma.core.network.model.HttpResponse
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * [HttpClient] over OkHttp: the call blocks until the whole body is read; an error status throws
 * IOException.
 */
class HttpClientOkHttp(private val client: OkHttpClient) : HttpClient {

    override fun download(request: HttpRequest): HttpResponse {
        // No request body is ever sent; OkHttp's method() rejects a null body for methods that
        // need one, such as POST, and header() replaces an earlier value of the same name.
        val okRequest = Request.Builder()
            .url(request.url)
            .method(request.method.value, null)
            .apply { request.headers.forEach { (name, value) -> header(name, value) } }
            .build()
        // use closes the response and its body on every exit, including the throw below.
        client.newCall(okRequest).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("HTTP ${response.code} for ${request.url}")
            }
            val body = response.body!!.string()
            return object : HttpResponse {
                override val body: String = body
            }
        }
    }
}
