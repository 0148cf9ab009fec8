/*
 * Parses XML into W3C DOM Documents, either straight from a string or through a fluent builder.
 * with() returns an input selector; its input call stores a stream supplier and hands back the
 * Builder. The Builder then parses, either wrapping failures in Result or passing a fresh XPath to
 * a caller's function.
 */
package com.calravel.commons.xml

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.charset.Charset
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPath
import javax.xml.xpath.XPathFactory
import kotlin.jvm.JvmStatic
import org.w3c.dom.Document

object Dom {
    fun parseDoc(str: String, charset: Charset = Charsets.UTF_8) = parseDoc(ByteArrayInputStream(str.toByteArray(charset)))

    private fun parseDoc(source: InputStream): Document {
        source.use {
            val builderFactory = DocumentBuilderFactory.newInstance()
            val builder = builderFactory.newDocumentBuilder()
            return builder.parse(it)
        }
    }

    @JvmStatic
    fun with() = Builder().inputSelector

    class Builder {
        /**
         * Set only through InputSelector; parsing before an input is chosen throws
         * NullPointerException.
         */
        private var inSup: (() -> InputStream)? = null

        fun parseDocument(): Document {
            // The supplier is invoked on each parse and the stream is closed afterwards, so
            // parsing a fixed InputStream again reads a closed stream.
            inSup!!().use {
                val builderFactory = DocumentBuilderFactory.newInstance()
                val builder = builderFactory.newDocumentBuilder()
                return builder.parse(it)
            }
        }

        fun tryParseDocument(): Result<Document> {
            return try {
                Result.success(parseDocument())
            } catch (e: Throwable) {
                Result.failure(e)
            }
        }

        fun <T> tryParseWithXpath(parseFunction: (Document, XPath) -> T) = tryParseDocument().map {
            parseFunction(it, xpath())
        }

        /**
         * Unlike tryParseWithXpath, failures propagate, and the XPath is wrapped in XPathContext.
         */
        fun <T> parseWithXpath(parseFunction: (XPathContext, Document) -> T) = parseFunction(XPathContext(xpath()), parseDocument())

        private fun xpath() = XPathFactory.newInstance().newXPath()


        inner class InputSelector {
            fun input(str: String, charset: Charset = Charsets.UTF_8) =
                input { ByteArrayInputStream(str.toByteArray(charset)) }

            fun input(inputStream: InputStream) = input { inputStream }

            fun input(sourceSup: () -> InputStream): Builder {
                inSup = sourceSup
                return this@Builder
            }
        }


        val inputSelector = InputSelector()
    }
}
