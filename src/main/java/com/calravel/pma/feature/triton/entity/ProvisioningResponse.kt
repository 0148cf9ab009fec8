package com.calravel.pma.feature.triton.entity

/**
 * The first playable mount point of a Triton provisioning answer that has sideband metadata
 * enabled. Each value is empty when the answer lacks it.
 */
class ProvisioningResponse {
    var mount: String = ""
    /**
     * The server and port stay strings. A missing one is empty rather than null, so test for
     * empty.
     */
    var serverIp: String = ""
    var serverPort: String = ""
    /** The port's type attribute, e.g. "http". */
    var serverProtocol: String = ""
    /** Appended to the mount for the stream, e.g. "_SC". */
    var streamSuffix: String = ""
    /** Appended to the mount for the sideband metadata events, e.g. "_SBM". */
    var metadataSuffix: String = ""
}
