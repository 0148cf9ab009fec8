package com.calravel.pma.feature.triton.entity

/**
 * One provisioned stream; [uuid] is the sbmid that ties the stream request to its sideband
 * metadata connection.
 */
data class TritonSession(
    val uuid: String,
    val liveStreamUrl: LiveStreamUrl,
    val provisioningResponse: ProvisioningResponse
)
