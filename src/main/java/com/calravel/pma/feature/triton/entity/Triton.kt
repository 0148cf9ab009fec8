package com.calravel.pma.feature.triton.entity

import android.net.Uri
import io.reactivex.rxjava3.core.Maybe

interface Triton {
    /** The URL the player opens for a live stream URL. */
    fun prepareLiveStreamUrl(uri: Uri): Uri

    /** Null for a URL that is not a Triton live stream URL. */
    fun parse(url: String): LiveStreamUrl?

    fun doProvisioningRequest(liveStreamUrl: LiveStreamUrl): ProvisioningResponse?

    fun composeStreamUrl(session: TritonSession?): Uri

    /**
     * Accepts a null session. Being a Maybe, the result may complete without any event.
     */
    fun getSidebandMetadata(session: TritonSession?): Maybe<SidebandMetadata>

    /** Null when full-screen companions are off. */
    fun sessionManager(): SessionManager?
}
