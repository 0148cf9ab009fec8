/*
 * Builds Vast3 model objects from the DOM nodes of a VAST creative, reading child elements by
 * XPath relative to the given node. parseCreative is the entry point: it maps a Linear child and a
 * CompanionAds child to creatives and drops whichever lookup yields null. Linear parsing converts
 * the clock-style Duration text and each MediaFile element, and companion parsing reads size
 * attributes and child texts.
 */
package com.calravel.pma.core.vast

import com.calravel.commons.xml.XPathContext
import kotlin.time.Duration
import org.w3c.dom.Element
import org.w3c.dom.Node

internal fun XPathContext.parseCreative(node: Node): List<Vast3.Creative> =
    listOfNotNull(
        node.xpath("Linear") { parseLinear(it) },
        node.xpath("CompanionAds") { parseCompanionAds(it) }
    )

private fun XPathContext.parseLinear(node: Node): Vast3.Linear {
    return Vast3.Linear(
        duration = node.xpathString("Duration").toDuration(),
        mediaFiles = node.xpathList("MediaFiles/MediaFile") { (it as Element).toMediaFile() }
    )
}

/**
 * Converts a duration like "1:47:24.123" to ISO 8601 form and parses it; null if it can't be parsed.
 */
private fun String.toDuration(): Duration? {
    // The pattern is not anchored, and only the first h:mm:ss match is rewritten, so "0:00:30"
    // becomes "PT0H00M30S", while "1:5:00" stays unchanged and then fails to parse.
    val isoDuration = "(\\d+):(\\d{2}):(\\d{2}(?:[.]\\d+)?)".toRegex()
        .replaceFirst(this, "PT$1H$2M$3S")
    return Duration.parseIsoStringOrNull(isoDuration)
}

private fun Element.toMediaFile(): Vast3.MediaFile {
    return Vast3.MediaFile(
        value = textContent,
        type = getAttribute("type"),
        codec = getAttribute("codec"),
        bitrate = getAttribute("bitrate").toIntOrNull()
    )
}

private fun XPathContext.parseCompanionAds(node: Node): Vast3.CompanionAds {
    return Vast3.CompanionAds(companions = node.xpathList("Companion") { parseCompanion(it) })
}

private fun XPathContext.parseCompanion(node: Node): Vast3.Companion {
    return Vast3.Companion(
        width = (node as Element).getAttribute("width").toInt(),
        height = node.getAttribute("height").toInt(),
        staticResource = node.xpathString("StaticResource"),
        companionClickThrough = node.xpathString("CompanionClickThrough"),
        creativeViewTrackinEvent = node.xpathString("TrackingEvents/Tracking[@event=\"creativeView\"]"),
        altText = node.xpathString("AltText")
    )
}
