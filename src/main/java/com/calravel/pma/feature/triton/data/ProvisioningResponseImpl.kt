/*
 * Turns a provisioning XML stream into a ProvisioningResponse by picking one qualifying mountpoint
 * node and reading its fields with XPath paths relative to that node. The public parse lets the
 * Dom helper build the document and XPath object, then maps any failure to null.
 */
package com.calravel.pma.feature.triton.data

import com.calravel.commons.xml.Dom
import com.calravel.pma.feature.triton.entity.ProvisioningResponse
import java.io.InputStream
import javax.xml.xpath.XPath
import javax.xml.xpath.XPathConstants
import org.w3c.dom.Document

object ProvisioningResponseImpl {
    /**
     * Returns null when no mountpoint matches, and on any parse or XPath failure, after printing the
     * stack trace.
     */
    fun parse(inputStream: InputStream): ProvisioningResponse? {
        return Dom.with()
            .input(inputStream)
            .tryParseWithXpath { doc, xPath -> parse(doc, xPath) }
            .onFailure { t -> t.printStackTrace() }
            .getOrNull()
    }

    private fun parse(
        doc: Document,
        xPath: XPath
    ): ProvisioningResponse? {
        val response = ProvisioningResponse()
        // NODE yields the first match in document order, or null when nothing matches, which the
        // elvis turns into a null result.
        val rootXNodeList =
            xPath.evaluate(XPATH_MOUNTPOINT, doc, XPathConstants.NODE)
                ?: return null

        // String evaluation returns an empty string, not null, when the element or attribute is
        // absent.
        response.metadataSuffix = xPath.evaluate(XPATH_MP_METADATASUFFIX, rootXNodeList)
        response.streamSuffix = xPath.evaluate(XPATH_MP_STREAMSUFFIX, rootXNodeList)
        response.serverIp = xPath.evaluate(XPATH_MP_SERVER_IP, rootXNodeList)
        // With several servers or ports, the first node in document order wins.
        response.serverPort = xPath.evaluate(XPATH_MP_SERVER_PORT, rootXNodeList)
        response.serverProtocol = xPath.evaluate(XPATH_MP_SERVER_TYPE, rootXNodeList)
        response.mount = xPath.evaluate(XPATH_MP_MOUNT, rootXNodeList)

        return response
    }

    /**
     * A mountpoint qualifies only if its status code is 200 and its sideband is enabled.
     */
    private const val XPATH_MOUNTPOINT =
        "/live_stream_config/mountpoints/mountpoint[./status/status-code='200' and ./metadata/sse-sideband/@enabled='true']"
    private const val XPATH_MP_STREAMSUFFIX = "./metadata/sse-sideband/@streamSuffix"
    private const val XPATH_MP_METADATASUFFIX = "./metadata/sse-sideband/@metadataSuffix"
    private const val XPATH_MP_SERVER_IP = "./servers/server/ip"
    private const val XPATH_MP_SERVER_PORT = "./servers/server/ports/port"
    private const val XPATH_MP_SERVER_TYPE = "./servers/server/ports/port/@type"
    private const val XPATH_MP_MOUNT = "./mount"
}
