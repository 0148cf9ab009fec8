/*
 * Robolectric shadows that pass a media session's data to its controllers and pass controller
 * commands back to the session. The session shadow keeps metadata, playback state and callback in
 * static maps keyed by the session token. It pushes each change to controllers with that token
 * that have registered a callback. Controller reads use the maps and fall back to the base
 * shadow's values. Play-from-search looks up the session callback by the controller's token.
 * Resetters clear all the static state between tests.
 */
package com.calravel.pma.feature.player

import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Bundle
import android.os.Handler
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.ReflectionHelpers

/**
 * The host's part, as Android does it: the metadata and playback state a media session sets reach
 * the controllers of its token and their callbacks, its callback gets their commands (Robolectric's
 * controllers only give what a test sets on them).
 */
@Implements(MediaSession::class)
class MetadataPassingMediaSession : ShadowMediaSession() {
    /**
     * The real session, read only for its token.
     */
    @RealObject private lateinit var session: MediaSession

    @Implementation
    protected fun setMetadata(metadata: MediaMetadata?) {
        val token = session.sessionToken
        // The value is stored before anyone is notified, so a controller callback that calls
        // getMetadata already sees the new metadata.
        published[token] = metadata
        // Only controllers that registered a callback are in the listening set. The token filter
        // limits delivery to this session's controllers.
        MetadataPassingMediaController.listening.filter { it.token == token }.forEach { it.executeOnMetadataChanged(metadata) }
    }

    @Implementation
    protected fun setPlaybackState(state: PlaybackState?) {
        val token = session.sessionToken
        states[token] = state
        MetadataPassingMediaController.listening.filter { it.token == token }.forEach { it.executeOnPlaybackStateChanged(state) }
    }

    @Implementation
    protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        // The handler is ignored, and the callback is kept only for SearchPassingTransportControls
        // to find.
        callbacks[session.sessionToken] = callback
    }

    companion object {
        /**
         * These maps are static, so they are shared by every shadowed session and controller and
         * live until the resetter runs.
         */
        internal val published = HashMap<MediaSession.Token, MediaMetadata?>()
        internal val states = HashMap<MediaSession.Token, PlaybackState?>()
        internal val callbacks = HashMap<MediaSession.Token, MediaSession.Callback?>()

        /**
         * Runs between tests, so one test's tokens and callbacks cannot reach the next. The base
         * shadow's reset is called too.
         */
        @Resetter @JvmStatic fun resetMetadata() {
            published.clear()
            states.clear()
            callbacks.clear()
            ShadowMediaSession.reset()
        }
    }
}

@Implements(MediaController::class)
class MetadataPassingMediaController : ShadowMediaController() {
    @RealObject private lateinit var controller: MediaController
    /**
     * Read from the real controller, so it matches the session token the session shadow stores
     * under.
     */
    internal val token: MediaSession.Token get() = controller.sessionToken

    @Implementation
    override fun getMetadata(): MediaMetadata? = MetadataPassingMediaSession.published[token] ?: super.getMetadata()

    @Implementation
    override fun getPlaybackState(): PlaybackState? = MetadataPassingMediaSession.states[token] ?: super.getPlaybackState()

    @Implementation
    override fun registerCallback(callback: MediaController.Callback, handler: Handler?) {
        // Being a set, the listening collection adds the controller once however many callbacks it
        // registers. Notifications go out in registration order.
        listening += this
        super.registerCallback(callback, handler)
    }

    companion object {
        internal val listening = LinkedHashSet<MetadataPassingMediaController>()

        /**
         * Clears the controllers between tests, so a finished test's controllers get no further
         * updates.
         */
        @Resetter @JvmStatic fun resetListening() = listening.clear()
    }
}

/** A controller's play-from-search reaches the callback of its session, as Android passes it on. */
@Implements(MediaController.TransportControls::class)
class SearchPassingTransportControls {
    @RealObject private lateinit var controls: MediaController.TransportControls

    @Implementation
    protected fun playFromSearch(query: String?, extras: Bundle?) {
        // this$0 is the inner TransportControls' reference to its enclosing MediaController, which
        // carries the session token.
        val controller = ReflectionHelpers.getField<MediaController>(controls, "this$0")
        // If no session callback was set for the token, the search is silently dropped.
        MetadataPassingMediaSession.callbacks[controller.sessionToken]?.onPlayFromSearch(query, extras)
    }
}
