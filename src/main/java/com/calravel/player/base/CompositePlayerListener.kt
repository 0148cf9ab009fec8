/*
 * Fans each SbtPlayer callback out to the listeners held in its ListContainer with the same
 * arguments, so a set of listeners can be registered with a player as a single SbtPlayer.Listener.
 */
package com.calravel.player.base

import com.calravel.commons.lang.ListContainer
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSource
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayerException

class CompositePlayerListener : ListContainer<SbtPlayer.Listener>(), SbtPlayer.Listener {
  override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
    forEach {
      it.onPlayerStateChanged(state, playWhenReady)
    }
  }

  override fun onItemTransition(src: SbtMediaSource, item: SbtMediaItem, index: Int) {
    forEach {
      it.onItemTransition(src, item, index)
    }
  }

  override fun onError(error: SbtPlayerException) {
    forEach {
      it.onError(error)
    }
  }

  override fun onAdEvent(adEvent: SbtPlayer.AdEvent) {
    forEach {
      it.onAdEvent(adEvent)
    }
  }
}
