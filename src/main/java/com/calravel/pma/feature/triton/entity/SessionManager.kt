package com.calravel.pma.feature.triton.entity

interface SessionManager {
    /** Called on the main thread with the sideband metadata and the ad's HTML document. */
    var sessionListener: ((SidebandMetadata, String) -> Unit)?

    fun clearSession()

    fun startSession()

    fun stopSession()

    /**
     * The returned session pairs this provisioning answer with the sbmid of its metadata
     * connection.
     */
    fun createSession(url: LiveStreamUrl, provisioningResponse: ProvisioningResponse, bannerFormats: String?): TritonSession
}
