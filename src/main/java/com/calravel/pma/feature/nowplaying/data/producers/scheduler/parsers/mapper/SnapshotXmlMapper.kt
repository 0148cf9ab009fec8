package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper

import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * Looks up values in an XML [Element] by a path of tag names that starts with the element's own
 * tag, e.g. "song.artist" on a `<song>` reads the text of its `<artist>` child. The last name may
 * also be one of the element's attributes.
 */
internal class SnapshotXmlMapper(metadataMap: MetadataMap) : SnapshotBaseMapper<Element>(metadataMap) {

    override fun findValue(data: Element, path: List<String>): String? {
        // A path must start with the element's own tag. For example, "item.artist" on a <song>
        // finds nothing.
        if (path.isEmpty() || path[0] != data.tagName) return null
        var current = data
        for (i in 1 until path.size) {
            val segment = path[i]
            // Only direct children are searched, and the first match wins. An attribute counts
            // only as the last segment, and only when no child has that name.
            current = childElement(current, segment)
                ?: return if (i == path.size - 1 && current.hasAttribute(segment)) {
                    current.getAttribute(segment).trim()
                } else {
                    null
                }
        }
        // A one-segment path returns the element's whole trimmed text, including the text of all
        // its descendants.
        return current.textContent.trim()
    }

    private fun childElement(parent: Element, tagName: String): Element? {
        var node = parent.firstChild
        while (node != null) {
            if (node.nodeType == Node.ELEMENT_NODE && (node as Element).tagName == tagName) return node
            node = node.nextSibling
        }
        return null
    }
}
