/*
 * Returns the XPath match in a document as a Node, or null otherwise.
 */
package com.calravel.commons.xml

import javax.xml.xpath.XPath
import javax.xml.xpath.XPathConstants

import org.w3c.dom.Document
import org.w3c.dom.Node

fun XPath.findNodeOrNull(path: String, doc: Document): Node? {
    return evaluate(path, doc, XPathConstants.NODE) as? Node
}
