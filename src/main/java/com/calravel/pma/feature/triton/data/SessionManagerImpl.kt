/*
 * Holds at most one Triton session and, once started, hands its sideband metadata and a full ad
 * HTML document to sessionListener on the main thread. createSession must run before startSession,
 * because startSession does nothing without a stored session. TritonImpl does the network work on
 * the io scheduler: getSidebandMetadata supplies the metadata, requestVastData turns it into a
 * VAST snippet, and createAdHtmlDocument wraps that snippet.
 */
package com.calravel.pma.feature.triton.data

import com.calravel.pma.core.vast.createAdHtmlDocument
import com.calravel.pma.feature.triton.entity.LiveStreamUrl
import com.calravel.pma.feature.triton.entity.ProvisioningResponse
import com.calravel.pma.feature.triton.entity.SessionManager
import com.calravel.pma.feature.triton.entity.SidebandMetadata
import com.calravel.pma.feature.triton.entity.TritonSession
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Optional
import java.util.UUID

internal class SessionManagerImpl(
    private val triton: TritonImpl
) : SessionManager {

    private var session: TritonSession? = null
    private var subscribe: Disposable? = null
    override var sessionListener: ((SidebandMetadata, String) -> Unit)? = null

    override fun clearSession() {
        session = null
    }

    override fun startSession() {
        // Before createSession, or after clearSession, there is nothing to start, so no
        // subscription is made.
        val session = session ?: return
        // The Maybe carries at most one item, so the listener fires at most once for each start,
        // and an error is printed and ends the subscription.
        subscribe = getStreamSidebandAd(session)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (meta, vastHtml) ->
                sessionListener?.invoke(meta, vastHtml)
            }, { e -> e.printStackTrace() })
    }

    override fun stopSession() {
        // The stored session is kept, so a later startSession subscribes again for the same
        // session.
        subscribe
            ?.takeIf { !it.isDisposed }
            ?.dispose()
    }

    override fun createSession(url: LiveStreamUrl, provisioningResponse: ProvisioningResponse, bannerFormats: String?): TritonSession {
        session = TritonSession(
            uuid = UUID.randomUUID().toString(),
            liveStreamUrl = url,
            provisioningResponse = provisioningResponse
        )
        return session!!
    }

    private fun getStreamSidebandAd(session: TritonSession): Maybe<Pair<SidebandMetadata, String>> {
        // A null from pair() turns into an empty Maybe, so metadata without ad HTML completes
        // without calling the listener.
        return triton.getSidebandMetadata(session)
            .mapOptional { sbm -> Optional.ofNullable(sbm.pair()) }
    }

    private fun SidebandMetadata.pair(): Pair<SidebandMetadata, String>? {

        return adHtml()?.let { adHtml ->
            this to adHtml
        }
    }

    private fun SidebandMetadata.adHtml(): String? {
        // requestVastData may make a blocking HTTP call, which is why startSession subscribes on
        // the io scheduler.
        val vastSnippet = triton.requestVastData(this) ?: return null
        return createAdHtmlDocument(vastSnippet)
    }
}
