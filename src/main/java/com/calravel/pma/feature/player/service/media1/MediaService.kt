/*
 * Publishes the shared media session to browser clients. Once created, it exposes the injected
 * helper's session token, gives every client the same fixed root, and passes each child-list
 * request, with its result object, to the helper to fill.
 */
package com.calravel.pma.feature.player.service.media1

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@Deprecated("Will be replaced by androidx.media3 implementation")
@AndroidEntryPoint
class MediaService : Hilt_MediaService() {

    @Inject internal lateinit var mediaSessionHelper: MediaSessionHelper

    override fun onCreate() {
        super.onCreate()
        sessionToken = mediaSessionHelper.sessionToken
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot {
        // Every caller gets this same root id with no extras, whatever its package, uid or hints.
        return BrowserRoot("pma://media.service/browser/root", null)
    }

    override fun onLoadChildren(parentId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        mediaSessionHelper.requestMediaItems(parentId, result)
    }

    companion object {
        private const val TAG: String = "MediaService"
    }
}
