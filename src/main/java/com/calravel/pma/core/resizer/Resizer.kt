/*
 * Turns an image URL and display options into a "resizer:" URI, and later turns that URI back into
 * a stream of image bytes. createResizerUrl writes the options as query parameters. toPayload
 * reads them back into a map keyed by Params names. requestImage fills the raw "resizer" Mustache
 * template with that map, posts the rendered XML to baseUrl plus its MD5, and returns the response
 * body. If that body is missing or too small, requestImage retries once with the alt URL in place
 * of url. baseUrl must be set before any request is made.
 */
package com.calravel.pma.core.resizer

import android.net.Uri
import com.samskivert.mustache.Mustache
import com.samskivert.mustache.Template
import com.calravel.R
import com.calravel.common.ktx.javax.crypto.EncryptionUtils
import com.calravel.commons.android.app.Ctx
import com.calravel.commons.connection.http.Httpx
import java.io.IOException
import java.io.InputStream
import java.util.logging.Filter
import java.util.logging.Logger
import kotlin.jvm.JvmStatic
import okhttp3.Response

object Resizer {

    private const val DEBUG = true

    private val LOGGER = Logger.getLogger(Resizer::class.java.name).apply {
        if (DEBUG) {
            // While DEBUG is true, this filter lets through every record that reaches it; the
            // logger's level still decides which records reach it.
            filter = Filter { return@Filter true }
        }

        fine("resizer is created")
    }

    /**
     * requestImage appends the MD5 straight onto this prefix, so any path separator must already
     * be part of it.
     */
    var baseUrl: String = ""

    const val RESIZER_SCHEME = "resizer"

    /**
     * Returns null for a null or non-HTTP url instead of throwing the way createResizerUrl does.
     */
    @JvmStatic
    fun createResizerUriOrNull(
        url: String?,
        size: Size,
        heightCheck: Int = 100,
        justify: Justify = Justify.NONE,
        alt: String? = null,
    ): String? = url
        ?.takeIf { it.isHttpUrl() }
        ?.let {
            createResizerUrl(it, size, heightCheck, justify, alt)
        }

    /**
     * The check ignores case, so "https" and "HTTP" URLs pass as well.
     */
    private fun String.isHttpUrl(): Boolean = startsWith("http", true)

    internal fun createResizerUrl(
        imageUrl: String,
        size: Size,
        heightCheck: Int = 100,
        justify: Justify = Justify.NONE,
        alternate: String? = null,
    ): String {
        require(imageUrl.isHttpUrl()) { "URL \"$imageUrl\" is not valid, HTTP(s) scheme expected. " }
        // For example, Size.Ratio4x3 with the defaults gives a resizer URI whose query has
        // width=400, height=300, heightcheck=100, justify=none and the encoded image url.
        return Uri.Builder().scheme(RESIZER_SCHEME).authority("")
            .appendQueryParameter(Params.width.name, size.width.toString())
            .appendQueryParameter(Params.height.name, size.height.toString())
            .appendQueryParameter(Params.heightcheck.name, heightCheck.toString())
            .appendQueryParameter(Params.justify.name, justify.toString())
            .appendQueryParameter(Params.url.name, imageUrl)
            .also { if (alternate != null) it.appendQueryParameter(Params.alt.name, alternate) }
            .build()
            .toString()
    }

    /**
     * This prefix check is case-sensitive, unlike isResizerUri.
     */
    fun String.takeIfResizerUri(): String? = takeIf { it.startsWith("$RESIZER_SCHEME:") }

    private fun Uri.isResizerUri(): Boolean {
        val scheme = scheme ?: return false
        return RESIZER_SCHEME.equals(scheme, true)
    }

    @JvmStatic
    fun getThisOrOriginalUrl(url: String?): String? {
        // For a resizer URI this returns its url parameter, or null if that parameter is missing;
        // any other string comes back unchanged.
        if (url == null) return null
        val uri = Uri.parse(url)
        return if (uri.isResizerUri()) {
            uri.getQueryParameter(Params.url.name)
        } else {
            url
        }
    }

    @JvmStatic
    fun Uri.toPayload(): Map<String, String?> {
        // Every Params name becomes a key, mapped to null when the URI lacks that parameter, so
        // the map always holds all six keys.
        return Params.values()
            .associate { param ->
                param.name to getQueryParameter(param.name)
            }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun requestImage(payload: Map<String, String?>): InputStream? {
        LOGGER.finer("#getStreamFromResizer, payload = $payload")
        // Identical payloads render identical XML, so they produce the same MD5 and therefore the
        // same server URL.
        val xml: String = createMustacheTemplate().execute(payload)
            .also { LOGGER.info("xml = $it") }
        val md5 = EncryptionUtils.md5(xml).also { LOGGER.info("md5 = $it") }

        val destUrl = "$baseUrl$md5"
        // A usable server stream wins; only when none comes back is the alternative image tried.
        postServerCache(destUrl, xml)?.let { return it }

        return loadAlternativeImage(payload)
    }

    @Throws(IOException::class)
    private fun createMustacheTemplate(): Template {
        // The template is read and compiled again on every request.
        return Ctx.res().openRawResource(R.raw.resizer).bufferedReader().use { reader ->
            reader.readText()
        }.let {
            Mustache.compiler().compile(it)
        }
    }

    @Throws(IOException::class)
    private fun postServerCache(url: String, xml: String): InputStream? {
        LOGGER.finer("ask server to provide image")

        // Asking for identity encoding keeps the body uncompressed, so its Content-Length can be
        // checked in getByteStream.
        val response = Httpx.request(url)
            .post(Httpx.MEDIA_TYPE_XML, xml)
            .addHeader("Accept-Encoding", "identity")
            .execute()

        return getByteStream(response)
    }

    private fun getByteStream(response: Response): InputStream? {
        val contentLength = response.body!!.contentLength()
        // Content-Length is -1 when unknown, so bodies of unknown length are rejected along with
        // any body under 100 bytes.
        val hasContent = contentLength >= 100

        LOGGER.finer("Content-Length: $contentLength")

        return if (response.isSuccessful && hasContent) {
            // The caller owns this stream and must close it.
            response.body!!.byteStream()
        } else {
            // The rejected response is closed here because no stream is handed back to close it
            // later.
            response.close() //close stream
            when {
                response.isSuccessful -> LOGGER.fine("broken response, Content-Length:$contentLength")
                else -> LOGGER.fine("no cache available, status: ${response.code}")
            }
            null
        }
    }

    @Throws(IOException::class)
    private fun loadAlternativeImage(payload: Map<String, String?>): InputStream? {
        val alt = payload[Params.alt.name]
        return if (alt != null && alt.isHttpUrl()) {
            val altPayload = payload.toMutableMap().apply {
                this[Params.url.name] = alt
                // Clearing alt in the new payload means the recursive requestImage call cannot
                // fall back a second time.
                this[Params.alt.name] = null
            }
            requestImage(altPayload)
        } else {
            null
        }
    }

    /**
     * Constant names are used as query parameter names and payload keys, so renaming one changes
     * both.
     */
    enum class Params {
        width,
        height,
        heightcheck,
        justify,
        url,
        alt
    }

    enum class Justify constructor(private val mValue: String) {
        TOP("top"),
        BOTTOM("bottom"),
        BELOW("below"),
        LEFT("left"),
        RIGHT("right"),
        NONE("none")
        ;

        /**
         * The lowercase value is what gets written into the justify query parameter.
         */
        override fun toString(): String {
            return mValue
        }
    }
}
