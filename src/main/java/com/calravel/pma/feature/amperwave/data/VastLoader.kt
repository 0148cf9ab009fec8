/*
 * Downloads a VAST document and returns HTML built from its static resource. load is not a suspend
 * function and switches no dispatcher, so it runs on whatever thread calls it.
 */
package com.calravel.pma.feature.amperwave.data

import com.calravel.common.ktx.java.util.logging.logger
import com.calravel.pma.core.network.NetworkModule
import com.calravel.pma.core.network.model.getString
import com.calravel.pma.core.vast.createHtmlSnippetFromVastStaticResource
import org.xml.sax.SAXException
import java.io.IOException
import java.util.logging.Logger
import javax.xml.parsers.ParserConfigurationException
import javax.xml.xpath.XPathException

private const val DEBUG = true

class VastLoader {
    private val log: Logger = logger(this::class)
    private val httpClient = NetworkModule.provideHttpClient()

    @Throws(IOException::class, ParserConfigurationException::class, XPathException::class, SAXException::class)
    fun load(url: String): String =
        httpClient.getString(url).also {
            // Because DEBUG is true, every response body is logged at warning level.
            if (DEBUG) log.warning(it)
        }.let { body ->
            createHtmlSnippetFromVastStaticResource(body)!!
        }
}
