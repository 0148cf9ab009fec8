/*
 * Checks the common-prefix and truncate helpers on Strings, and Dom's XPath context over a small
 * RSS document, including how missing nodes and malformed input are reported.
 */
package com.calravel.commons

import com.calravel.commons.lang.Strings
import com.calravel.commons.lang.Strings.truncate
import com.calravel.commons.xml.Dom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.w3c.dom.Node

class TextAndXmlRulesTest {
    @Test
    fun commonPrefixes() {
        // Both prefix functions agree on these inputs; any empty element forces "", and an empty
        // array gives null rather than "".
        assertEquals("fl", Strings.prefix(arrayOf("flow", "flight", "fl")))
        assertEquals("fl", Strings.prefixFromFirst(arrayOf("flow", "flight", "fl")))
        assertEquals("", Strings.prefix(arrayOf("abc", "")))
        assertEquals("ab", Strings.prefixFromFirst(arrayOf("abc", "ab", "abd")))
        assertNull(Strings.prefix(emptyArray()))
        assertNull(Strings.prefixFromFirst(emptyArray()))
        // truncate cuts a string to at most n characters and leaves a shorter string unchanged.
        assertEquals("abc", "abcdef".truncate(3))
        assertEquals("ab", "ab".truncate(3))
    }

    @Test
    fun xpathContextReadsADocument() {
        val xml = """<rss><channel><title>News</title>
            <item><title>One</title><guid>1</guid></item>
            <item><title>Two</title></item>
            <item><title>Three</title><guid>3</guid></item></channel></rss>"""
        // parseWithXpath gives the block an XPath context and the parsed document; the extension
        // calls inside with(ctx) need that context in scope.
        val result = Dom.with().input(xml).parseWithXpath { ctx, doc ->
            with(ctx) {
                listOf(
                    doc.xpathDom<String>("/rss/channel/title"),
                    doc.xpathList("//item") { item -> item.xpath("guid") { it.textContent } }.joinToString(),
                    doc.xpath("//item[3]") { it.xpathString("title") },
                    doc.xpath("//missing") { it.textContent },
                    doc.findNode("//item[2]/title")?.textContent,
                    doc.xpathDom<Node>("//item").xpathString("title"),
                )
            }
        }
        assertEquals(listOf("News", "1, 3", "Three", null, "Two", "One"), result)
        assertEquals("rss", Dom.parseDoc(xml).documentElement.tagName)
        // Malformed input is reported as a failed result instead of an exception.
        assertEquals(true, Dom.with().input("<broken").tryParseDocument().isFailure)
    }
}
