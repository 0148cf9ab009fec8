package com.calravel.player.remote

import com.annimon.stream.Optional
import com.calravel.player.SbtPlayer

/**
 * A remote playback device (e.g. a Cast receiver): tells when one connects, giving its player, and
 * when it goes away, giving that player back with the reason.
 */
interface SbtPlayerRemoteContext {
    val isConnected: Boolean

    /** The remote player while connected. */
    val player: Optional<SbtPlayer>

    fun setOnConnected(listener: (SbtPlayer) -> Unit)

    /**
     * Gets the player that went away and an Int reason.
     */
    fun setOnDisconnected(listener: (SbtPlayer, Int) -> Unit)

    fun disconnect()

    /** No remote device: never connects. */
    object Empty : SbtPlayerRemoteContext {
        // Listeners are dropped, so they are never called.
        override val isConnected: Boolean get() = false
        override val player: Optional<SbtPlayer> get() = Optional.empty()
        override fun setOnConnected(listener: (SbtPlayer) -> Unit) = Unit
        override fun setOnDisconnected(listener: (SbtPlayer, Int) -> Unit) = Unit
        override fun disconnect() = Unit
    }
}
