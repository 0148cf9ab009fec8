/*
 * Prepares Triton live stream URIs for playback and reads their sideband metadata.
 * prepareLiveStreamUrl either appends an lsid query parameter or, when full-screen companions are
 * enabled, parses the URI, makes a provisioning request, stores a session in the session manager
 * and composes a stream URL from the provisioned server, mount and suffix. getSidebandMetadata
 * opens a server-sent events connection to that same server, and requestVastData turns the
 * resulting metadata into a VAST HTML snippet, either inline or fetched. One lsid is generated for
 * each instance and is reused on every URL.
 */
package com.calravel.pma.feature.triton.data

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.calravel.commons.connection.http.Httpx
import com.calravel.pma.common.kotlin.text.get
import com.calravel.pma.core.vast.createHtmlSnippetFromVastHtmlResource
import com.calravel.pma.core.vast.createHtmlSnippetFromVastStaticResource
import com.calravel.pma.feature.triton.data.sse.Sse
import com.calravel.pma.feature.triton.entity.Configuration
import com.calravel.pma.feature.triton.entity.LiveStreamUrl
import com.calravel.pma.feature.triton.entity.ProvisioningResponse
import com.calravel.pma.feature.triton.entity.SessionManager
import com.calravel.pma.feature.triton.entity.SidebandMetadata
import com.calravel.pma.feature.triton.entity.Triton
import com.calravel.pma.feature.triton.entity.TritonSession
import io.reactivex.rxjava3.core.Maybe
import java.io.IOException
import java.util.Optional
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class TritonImpl(
    context: Context,
    val cfg: Configuration
) : Triton {

    /**
     * Null unless displayFullScreenCompanion is set, and in that case prepareLiveStreamUrl skips
     * provisioning and only appends the lsid.
     */
    private val sessionManager: SessionManager? = if (cfg.displayFullScreenCompanion) SessionManagerImpl(this) else null

    /**
     * Created on first use and kept for the life of this instance, so every URI it prepares
     * carries the same lsid.
     */
    private val listenerId: String by lazy { generateLsid() }
    /**
     * A read timeout of zero means no timeout in OkHttp, so a long-lived server-sent events
     * connection is not cut off while it waits for metadata.
     */
    private val httpClient: OkHttpClient = newHttpClient()

    /*
          (TRITON_BASE_URL is https://playerservices.streamtheworld.com unless set otherwise)
          https://playerservices.streamtheworld.com/pls/[qualifier~]mount_point[.fileextension]
          https://playerservices.streamtheworld.com/api/livestream-redirect/qualifier~mount_point[.fileextension]
    */

    private val TRITON_LIVE_STREAM_URL_PATTERN = Regex(
        // group idx :
        //     1     2           3        4
        """https?:\/\/""" + Regex.escape(TRITON_BASE_URL.substringAfter("://")) +
            """\/(?:api\/livestream-redirect|pls)\/([-\w~%]*?)(\.[-\w.~%]*?)?(\?.*?)?(#.*?)?$""",
        RegexOption.IGNORE_CASE
    )


    /**
     * If any step of ad preparation yields null (the URI does not match, or provisioning fails),
     * the plain URI with the lsid appended is returned instead.
     */
    override fun prepareLiveStreamUrl(uri: Uri): Uri = sessionManager()?.let { prepareUriForAds(it, uri) }
        ?: appendLsid(uri, listenerId)

    /**
     * Example: a path ending in /pls/AB~ST.aac?x=1#f gives group 1 "AB~ST" (lazy, so it stops
     * before the dot), group 2 ".aac", group 3 "?x=1" and group 4 "#f".
     */
    override fun parse(url: String): LiveStreamUrl? = TRITON_LIVE_STREAM_URL_PATTERN.find(url)?.let { mr ->
        LiveStreamUrl().apply {
            baseUrl = url
            mountPoint = mr[1]
            fileExtension = mr[2]
            urlQuery = mr[3]
            urlFragment = mr[4]
        }
    }

    override fun doProvisioningRequest(liveStreamUrl: LiveStreamUrl): ProvisioningResponse? {

        val answer = try {
            // Requires a mount point. Only an IOException from the request is turned into a null
            // result.
            val mountPoint = liveStreamUrl.mountPoint!!
            val url = buildUrl(mountPoint)
            Httpx.request(url).execute().body
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }

        return try {
            // use closes the response body whether or not parsing succeeds.
            answer.use { body ->
                checkNotNull(body) { "response from network" }
                ProvisioningResponseImpl.parse(body.byteStream())
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        }
    }

    override fun composeStreamUrl(session: TritonSession?): Uri {
        val provisioningResponse = session!!.provisioningResponse
        val liveUrl = Uri.Builder()
            .scheme(provisioningResponse.serverProtocol)
            .encodedAuthority(provisioningResponse.serverIp + ":" + provisioningResponse.serverPort)
            .appendEncodedPath(provisioningResponse.mount + provisioningResponse.streamSuffix)
            .encodedQuery(session.liveStreamUrl.urlQuery?.removePrefix("?"))
            .appendQueryParameter(QP_SBMID, session.uuid)
            .appendQueryParameter(QP_BANNERS, cfg.bannerFormats)
            .build()
        return appendLsid(liveUrl, listenerId)
    }

    override fun getSidebandMetadata(session: TritonSession?): Maybe<SidebandMetadata> {
        val provisioningResponse = session!!.provisioningResponse
        // Uses the same server, mount and sbmid as composeStreamUrl, so this metadata stream
        // belongs to the session whose audio is playing.
        val url = Uri.Builder()
            .scheme(provisioningResponse.serverProtocol)
            .encodedAuthority(provisioningResponse.serverIp + ":" + provisioningResponse.serverPort)
            .appendEncodedPath(provisioningResponse.mount + provisioningResponse.metadataSuffix)
            .appendQueryParameter(QP_SBMID, session.uuid)
            .appendQueryParameter("banners", cfg.bannerFormats)
            .build()
            .toString()
        // Events that Gson parses to null are dropped, and firstElement takes the first remaining
        // metadata and then disposes the upstream connection.
        return Sse.RxSse(httpClient)
            .connectTo(url)
            .mapOptional { parseSidebandMetadata(it) }
            .firstElement()
    }

    private fun newHttpClient(): OkHttpClient {
        return Httpx.getClient().newBuilder()
            .readTimeout(0, TimeUnit.SECONDS)
            .build()
    }

    override fun sessionManager(): SessionManager? = sessionManager

    /**
     * The session is cleared first, so a failed preparation leaves no session from an earlier URI
     * behind.
     */
    private fun prepareUriForAds(sessionManager: SessionManager, uri: Uri): Uri? {
        sessionManager.clearSession()
        // Parse, then provision, with the two results paired by zipMapNotNull. A null at any step
        // makes the whole result null.
        return uri.toString()
            .let { parse(it) }
            .zipMapNotNull {
                doProvisioningRequest(this)
            }?.let { (liveStreamUrl, provisioningResponse) ->
                sessionManager.createSession(
                    liveStreamUrl,
                    provisioningResponse,
                    cfg.bannerFormats
                )
            }?.let {
                composeStreamUrl(it)
            }
    }

    // Pairs a non-null receiver with the non-null result of the block, otherwise null
    private inline fun <T : Any, reified R> T?.zipMapNotNull(block: T.() -> R?): Pair<T, R>? =
        this?.let { value -> value.block()?.let { value to it } }

    private fun generateLsid(): String = "app:" + UUID.randomUUID()

    /**
     * Example: with the query "a=1" and lsid "app:X", the result is "a=1&lsid=app:X". With no
     * query or an empty one, the result is just "lsid=app:X". The value is inserted as already
     * encoded.
     */
    private fun appendLsid(uri: Uri, lsid: String): Uri {
        val encodedQuery: String = uri.encodedQuery
            .let { oldQuery ->
                """$QP_LSID=$lsid"""
                    .let {
                        if (oldQuery.isNullOrEmpty()) it else "$oldQuery&$it"
                    }
            }
        return uri.buildUpon()
            .encodedQuery(encodedQuery)
            .build()
    }

    private fun parseSidebandMetadata(serverSentEvent: Sse.MessageEvent): Optional<SidebandMetadata> {
        // Gson returns null for empty data, which gives an empty Optional that getSidebandMetadata
        // skips.
        val sbm = Gson().fromJson(serverSentEvent.data, SidebandMetadata::class.java)
        return Optional.ofNullable(sbm)
    }

    fun requestVastData(sbm: SidebandMetadata): String? {

        // When ad_vast is present, its snippet is returned at once, because the return inside
        // apply leaves the function. Otherwise ad_vast_url is fetched.
        val vastXml = sbm.parameters!!.ad_vast?.apply {
            createHtmlSnippetFromVastStaticResource(this)
                .let { return it }
        }

        // A synchronous call on the client with no read timeout, so callers must run it off the
        // main thread.
        Request.Builder()
            .url(sbm.parameters!!.ad_vast_url!!)
            .build()
            .let { httpClient.newCall(it) }
            .execute().body!!
            .string()
            .let { createHtmlSnippetFromVastHtmlResource(it) }
            .let { return it }
    }


    /**
     * TRITON_BASE_URL is read once, when the companion initializes. buildUrl and the live stream
     * URL pattern both derive from it, so provisioning requests and URL parsing point at the same
     * host.
     */
    private companion object {
        const val TAG = "TritonImpl"

        const val QP_LSID = "lsid"

        const val QP_SBMID = "sbmid"

        const val QP_BANNERS = "banners"

        /** Triton's player services; a setting so that a stand-in can take their place. */
        val TRITON_BASE_URL: String =
            System.getProperty("triton.baseUrl", "https://playerservices.streamtheworld.com")

        // version supported : 1.9
        fun buildUrl(
            mountPoint: String
        ) = "$TRITON_BASE_URL/api/livestream?mount=$mountPoint&version=1.9&transports=http"
    }
}
