/*
 * Builds HTML for VAST companion ads. Static-resource companions come either from raw VAST XML
 * read with XPath or from the parsed Vast3 model. Both routes make a StaticResourceArgs and render
 * it as a hidden tracking image plus a linked image, with every attribute value HTML-escaped. A
 * separate function returns the first HTMLResource text from the XML exactly as found. The
 * static-resource functions return null when no matching companion is found.
 */
package com.calravel.pma.core.vast

import com.samskivert.mustache.Escapers
import com.calravel.common.ktx.java.util.logging.logger
import com.calravel.commons.xml.Dom
import com.calravel.commons.xml.XPathContext
import com.calravel.pma.core.vast.Vast3.companions
import java.io.IOException
import javax.xml.parsers.ParserConfigurationException
import javax.xml.xpath.XPathException
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.xml.sax.SAXException

private val Log = logger("VAST-2-HTML")

/**
 * Parser and XPath exceptions are passed on to the caller; a document without a suitable companion
 * gives null.
 */
@Throws(IOException::class, ParserConfigurationException::class, XPathException::class, SAXException::class)
fun createHtmlSnippetFromVastStaticResource(vastXml: String): String? = Dom
    .with()
    .input(vastXml)
    .parseWithXpath(::parseVastAlreadyIncludedValue)
    ?.toHtmlSnippet()

/**
 * Uses the first companion whose staticResource is not empty; the alt text is always empty here,
 * while the XML route reads AltText.
 */
fun createHtmlSnippetFromVastStaticResource(vast: Vast3.VastInline): String? = vast
    .companions
    .firstOrNull { it.staticResource.isNotEmpty() }
    ?.let(Vast3.Companion::companionToStaticResourceArgs)
    ?.toHtmlSnippet()

/**
 * Gives null when this companion's staticResource is empty.
 */
fun Vast3.Companion.toHtmlSnippet(): String? = this
    .takeIf { staticResource.isNotEmpty() }
    ?.let(Vast3.Companion::companionToStaticResourceArgs)
    ?.toHtmlSnippet()

private fun Vast3.Companion.companionToStaticResourceArgs() = StaticResourceArgs(
    staticResource = staticResource,
    companionClickThrough = companionClickThrough,
    altText = "",
    trackingCreativeView = creativeViewTrackinEvent,
)

/**
 * The zero-size, aria-hidden image loads the creativeView tracking URL when the HTML renders; the
 * link opens the click-through in a new tab.
 */
private fun StaticResourceArgs.toHtmlSnippet(): String = """
            <img alt='' src="${attr(trackingCreativeView)}" style='width:0px; height:0px; border:none;' aria-hidden='true' />
            <a target="_blank" href="${attr(companionClickThrough)}">
              <img alt="${attr(altText)}" src="${attr(staticResource)}"/>
            </a>
        """.trimIndent()

/**
 * Special characters such as quotes and angle brackets are escaped before the value goes into a
 * quoted attribute.
 */
private fun attr(value: Any?): String = Escapers.HTML.escape(value.toString())

private fun parseVastAlreadyIncludedValue(context: XPathContext, document: Document): StaticResourceArgs? {
    val companionAdNode = with(context) {
        // The XPath picks Companion elements that have a StaticResource child, keeping the first
        // one under each CompanionAds.
        document.findNode("//Creatives/Creative/CompanionAds/Companion[StaticResource][1]")
    }
    // Child paths are read relative to the companion node; the tracking value comes from the
    // Tracking element whose event is creativeView.
    val params = companionAdNode?.let { with(context) {
        StaticResourceArgs(
            staticResource = companionAdNode.xpathString("StaticResource"),
            companionClickThrough = companionAdNode.xpathString("CompanionClickThrough"),
            altText = companionAdNode.xpathString("AltText"),
            trackingCreativeView = companionAdNode.xpathString(
                "TrackingEvents/Tracking[@event=\"creativeView\"]"
            )
        )
    } }
    // The warning is only logged; null is still returned, so no snippet is built.
    if (params == null) {
        Log.warning("Can't find companion with static resource")
    }
    return params
}

/**
 * The HTMLResource text is returned without escaping or wrapping, unlike the static-resource
 * snippets.
 */
@Throws(IOException::class, ParserConfigurationException::class, XPathException::class, SAXException::class)
fun createHtmlSnippetFromVastHtmlResource(vastResponse: String): String? {
    return Dom.with()
        .input(vastResponse)
        .parseWithXpath(::lookupForHtmlResourceInVastResponse)
}

private fun lookupForHtmlResourceInVastResponse(context: XPathContext, doc: Document): String? {
    // The "//" prefix searches the whole document; the cast lets the Node form of xpathString be
    // used.
    return with(context) { (doc as Node).xpathString("//CompanionAds/Companion/HTMLResource") }
}
