/*
 * Turns Cast session callbacks into the connect and disconnect events of SbtPlayerRemoteContext.
 * The session listener is registered at construction, and a session that is already connected gets
 * its player at once. connect wraps the session's remote media client in a SbtPlayerCast and
 * passes it to onConnected. disconnected stores the player's position, releases it, clears it, and
 * passes it with the reason to onDisconnected. At most one player exists at a time.
 */
package com.calravel.player.remote.cast

import com.annimon.stream.Optional
import com.calravel.player.SbtPlayer
import com.calravel.player.remote.SbtPlayerRemoteContext
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

/** Follows the Cast sessions: a started or resumed session connects a [SbtPlayerCast], an ended or suspended one disconnects it. */
class SbtPlayerCastContext(private val castContext: CastContext) : SbtPlayerRemoteContext {

    /**
     * Default no-op listeners, so events that arrive before the setters are called are dropped.
     */
    private var onConnected: (SbtPlayer) -> Unit = {}
    private var onDisconnected: (SbtPlayer, Int) -> Unit = { _, _ -> }
    private var castPlayer: SbtPlayerCast? = null
    private var lastKnownPosition = -1L

    init {
        castContext.sessionManager.addSessionManagerListener(SessionListener(), CastSession::class.java)
        // A session that was already connected when this object was built gets its player now.
        castContext.sessionManager.currentCastSession?.takeIf { it.isConnected }?.let { connect(it) }
    }

    override val isConnected: Boolean get() = castPlayer != null

    override val player: Optional<SbtPlayer> get() = Optional.ofNullable(castPlayer)

    override fun setOnConnected(listener: (SbtPlayer) -> Unit) {
        onConnected = listener
    }

    override fun setOnDisconnected(listener: (SbtPlayer, Int) -> Unit) {
        onDisconnected = listener
    }

    /**
     * Passing true asks the receiver to stop casting as well.
     */
    override fun disconnect() = castContext.sessionManager.endCurrentSession(true)

    /** The remote position when the last session went away; -1 before any. */
    fun getLastKnownPositionBeforeDisconnection(): Long = lastKnownPosition

    private fun connect(session: CastSession) {
        // A resume on an existing connection keeps the current player.
        if (castPlayer != null) return
        // Without a media client, no player is made and isConnected stays false.
        val client = session.remoteMediaClient ?: return
        castPlayer = SbtPlayerCast(client).also(onConnected)
    }

    private fun disconnected(reason: Int) {
        val player = castPlayer ?: return
        // Stored before release, for getLastKnownPositionBeforeDisconnection.
        lastKnownPosition = player.position
        player.release()
        castPlayer = null
        // The listener gets the released player after castPlayer is cleared, so isConnected is
        // already false inside it.
        onDisconnected(player, reason)
    }

    private inner class SessionListener : SessionManagerListener<CastSession> {
        override fun onSessionStarted(session: CastSession, sessionId: String) = connect(session)
        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = connect(session)
        /**
         * The end error code and the suspension reason both reach onDisconnected as the Int
         * reason.
         */
        override fun onSessionEnded(session: CastSession, error: Int) = disconnected(error)
        override fun onSessionSuspended(session: CastSession, reason: Int) = disconnected(reason)
        override fun onSessionStarting(session: CastSession) = Unit
        override fun onSessionStartFailed(session: CastSession, error: Int) = Unit
        override fun onSessionEnding(session: CastSession) = Unit
        override fun onSessionResuming(session: CastSession, sessionId: String) = Unit
        override fun onSessionResumeFailed(session: CastSession, error: Int) = Unit
    }
}
