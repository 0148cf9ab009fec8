/*
 * Wraps one XPath so DOM queries read as extension calls whose receiver becomes the evaluation
 * context. Node-set and single-node queries pass each match to a transform run with this context
 * as receiver, which lets transforms nest further queries.
 */
package com.calravel.commons.xml

import javax.xml.namespace.QName
import javax.xml.xpath.XPath
import javax.xml.xpath.XPathConstants

import org.w3c.dom.Document
import org.w3c.dom.Node
import org.w3c.dom.NodeList

class XPathContext(val xpath: XPath) {


    /**
     * Picks the XPath result QName by the exact class of T, so a subtype such as Double does not
     * match Number and throws.
     */
    inline fun <reified T : Any> nodeType(): QName {
        return when (T::class) {
            NodeList::class -> XPathConstants.NODESET
            Node::class -> XPathConstants.NODE
            Number::class -> XPathConstants.NUMBER
            String::class -> XPathConstants.STRING
            Boolean::class -> XPathConstants.BOOLEAN
            else -> throw UnsupportedOperationException("T is not supported")
        }

    }


    /**
     * retrieve the node value, given the expression
     */
    inline fun <reified T : Any> Any?.xpathDom(expression: String): T {
        // The result kind comes from nodeType, so T must be one of its five supported classes.
        return xpath.evaluate(expression, this, nodeType<T>()) as T
    }


    /***
     * Retrieves a list of T values given the expression
     */
    fun <T> Any?.xpathList(expression: String, transform: XPathContext.(Node) -> T?): List<T> {
        // A result that is not a NodeList gives an empty list, and nulls returned by transform are
        // dropped.
        return (xpath.evaluate(expression, this, XPathConstants.NODESET) as? NodeList)?.mapNotNull(transform)
                ?: emptyList()
    }

    fun <T> Any?.xpathFlatList(expression: String, transform: XPathContext.(Node) -> List<T>): List<T> {
        return (xpath.evaluate(expression, this, XPathConstants.NODESET) as? NodeList)?.flatMap(transform)
                ?: emptyList()
    }

    /**
     * retrieve the node value, given the expression
     */
    fun <T> Any?.xpath(expression: String, transform: XPathContext.(Node) -> T?): T? {
        // Only one node is evaluated, and when nothing matches the result is null without calling
        // transform.
        return (xpath.evaluate(expression, this, XPathConstants.NODE) as? Node)?.let { transform(it) }
    }

    fun Document.findNode(expression: String): Node? {
        return xpath.findNodeOrNull(expression, this)
    }


    /***
     * retrieve a string value from xpath
     */
    fun Node.xpathString(expression: String): String {
        return xpath.evaluate(expression, this)
    }


    private fun <T> NodeList.mapNotNull(transform: XPathContext.(Node) -> T?): List<T> {
        // Binding transform to this@XPathContext lets it call the context's extension functions on
        // each node.
        return (0 until length)
                .map { item(it) }
                .mapNotNull { this@XPathContext.transform(it) }
    }

    private fun <T> NodeList.flatMap(transform: XPathContext.(Node) -> List<T>): List<T> {
        return (0 until length)
                .map { item(it) }
                .flatMap { this@XPathContext.transform(it) }

    }


}
