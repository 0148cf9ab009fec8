/*
 * Wraps an inner SbtPlayer that is replaced for every prepared item, and forwards commands and
 * queries to it. On preparation, sbtPlayer picks an implementation by content type, switchPlayer
 * releases the old one, and setup re-applies the remembered listener, visual container and
 * controller flag. Inner events come back through the proxy and become SbtPlayerBase reports; on
 * an error the wrapper prepares another index and counts attempts in playerWrapperState, reporting
 * the error only when none is left.
 */
package com.calravel.player.local

import android.content.Context
import android.view.ViewGroup
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSource
import com.calravel.player.SbtMediaSources
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayerException
import com.calravel.player.base.SbtPlayerBase
import com.calravel.player.stream.icy.OnIcyMetadataListener
import com.calravel.player.util.VideoPlayerSuggester

class SbtPlayerLocal(private val context: Context) : SbtPlayerBase() {
  companion object {
    private const val TAG = "SbtPlayerLocal"
  }

  private var icyMetadataListener: OnIcyMetadataListener? = null
  private var visualOutContainer: ViewGroup? = null
  /**
   * The one listener attached to whichever inner player is current; detaching it on release stops
   * a discarded player's events from reaching this wrapper.
   */
  private val proxy: SbtPlayer.Listener = InternalPlayerListener()

  /**
   * SbtPlayer.EMPTY until the first item is prepared; only switchPlayer and releasePlayer assign
   * it.
   */
  var player: SbtPlayer = SbtPlayer.EMPTY
    private set

  /**
   * Remembered, like the two fields above, so setup can apply them to each new inner player.
   */
  private var useController: Boolean = true
  /**
   * Normal, or Recovery holding how many fallback attempts followed errors; reset by doStop and by
   * an error with no attempt left.
   */
  private var playerWrapperState: PlayerWrapperState = PlayerWrapperState.Normal

  override fun seekTo(pos: Long) {
    player.seekTo(pos)
  }

  override val position: Long get() = player.position

  override val duration: Long get() = player.duration

  override val loadingPercentage: Int get() = player.loadingPercentage

  override val bufferDuration: Long get() = player.bufferDuration

  override val timeToLive: Long get() = player.timeToLive

  override fun setUseController(use: Boolean) {
    useController = use
    player.setUseController(use)
  }

  override fun setIcyMetaDataListener(listener: OnIcyMetadataListener?) {
    icyMetadataListener = listener
    player.setIcyMetaDataListener(listener)
  }

  override fun setVisualOutContainer(v: ViewGroup?) {
    visualOutContainer = v
    player.setVisualOutContainer(v)
  }

  /**
   * The inner player is built anew for each item, and its source holds only that item.
   */
  override fun onItemPrepared(index: Int, item: SbtMediaItem, shouldPlay: Boolean) {
    val nextPlayer = sbtPlayer(item)
    switchPlayer(nextPlayer)

    player.setPlayWhenReady(shouldPlay)
    val mediaSource = SbtMediaSources.of(item)
    player.prepare(mediaSource)
  }

  private fun sbtPlayer(item: SbtMediaItem): SbtPlayer {
    // Any content type other than the three below throws IllegalStateException.
    return when (val contentType = item.contentType) {
      SbtMediaSource.ContentType.ITEM_VIDEO -> {
        VideoPlayerSuggester.resolve(item.originalUri.toString())
      }

      SbtMediaSource.ContentType.ITEM_ON_DEMAND -> SbtPlayerExoAudioOnDemand(context)
      SbtMediaSource.ContentType.ITEM_LIVE -> SbtPlayer.GlobalConfig.sbtPlayerFactoryForLive.invoke(context)
      else -> error("Unknown content type '$contentType'")
    }
  }

  override fun doPlay() {
    player.setPlayWhenReady(true)
  }

  override fun doPause() {
    player.setPlayWhenReady(false)
  }

  override fun doStop() {
    // The proxy is detached around stop so callbacks fired by stopping do not reach the wrapper,
    // then reattached for later playback.
    player.removePlayerListener(proxy)
    player.stop()
    player.addPlayerListener(proxy)
    playerWrapperState = PlayerWrapperState.Normal
  }

  private fun switchPlayer(newPlayer: SbtPlayer) {
    // Releasing first means the old player is stopped and unhooked before the new one takes its
    // listener and view container.
    releasePlayer()
    player = newPlayer
    setup()
  }

  /**
   * Resets to the empty player so calls made before the next switch do not reach the released one.
   */
  private fun releasePlayer() {
    player.removePlayerListener(proxy)
    player.setIcyMetaDataListener(null)
    player.setVisualOutContainer(null)
    player.stop()
    player.release()
    player = SbtPlayer.EMPTY
  }

  /**
   * Must run after player is assigned, because it pushes the stored settings into the new
   * instance.
   */
  private fun setup() {
    player.addPlayerListener(proxy)
    player.setIcyMetaDataListener(icyMetadataListener)
    player.setVisualOutContainer(visualOutContainer)
    player.setUseController(useController)
  }

  inner class InternalPlayerListener : SbtPlayer.Listener {
    override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
      when (state) {
        SbtPlayer.PlaybackState.IDLE -> reportIdle()
        SbtPlayer.PlaybackState.PREPARING -> reportPreparing()
        SbtPlayer.PlaybackState.READY -> {
          // sync internal 'playWhenReady' of exo with our own 'playWhenReady'
          when (player) {
            is SbtPlayerExoVideo -> {
              syncWithInternalPlayWhenReady(playWhenReady)
              reportReady(playWhenReady)
            }

            else -> {
              // Otherwise the inner player disagrees with the wrapper, so the wrapper's own value
              // is reported and pushed down: inner true while isPlayWhenReady is false reports
              // false and pauses the inner player.
              val allowSetPlayWhenReady = (playWhenReady == isPlayWhenReady)
              if (allowSetPlayWhenReady) {
                reportReady(playWhenReady)
              } else {
                reportReady(!playWhenReady)
                player.setPlayWhenReady(isPlayWhenReady)
              }
            }
          }
        }

        SbtPlayer.PlaybackState.ENDED -> reportEnded()
        else -> {}
      }
    }

    override fun onItemTransition(src: SbtMediaSource, item: SbtMediaItem, index: Int) {
      reportItemTransition(src, item, index)
    }

    override fun onError(error: SbtPlayerException) {
      // Re-prepares the same source at the fallback index, then records that index as the new
      // attempt count.
      val nextItmIxOrNull = nextItemToTryOrNull()
      if (null != nextItmIxOrNull) {
        mediaSource?.let { src ->
          prepare(src, nextItmIxOrNull)
        }
        playerWrapperState = PlayerWrapperState.Recovery(nextItmIxOrNull)
      } else {
        reportError(error)
        playerWrapperState = PlayerWrapperState.Normal
      }
    }

    /**
     * The count is one more than the attempts so far and is used as the index; null once it
     * reaches the source size. With three items the results are 1, then 2, then null; a one-item
     * source gives null at once.
     */
    private fun nextItemToTryOrNull(): Int? {
      val src = mediaSource ?: return null
      val nextTimes = when (val pwState = playerWrapperState) {
        PlayerWrapperState.Normal -> 0
        is PlayerWrapperState.Recovery -> pwState.times
      } + 1
      if ((src.size - nextTimes) < 1) return null

      return nextTimes
    }

    override fun onAdEvent(adEvent: SbtPlayer.AdEvent) {
      reportAdEvent(adEvent)
    }

    private fun toDebugString(adEvent: SbtPlayer.AdEvent): String {
      val eventType = adEvent.eventType
      val adType = adEvent.adType
      return "AdEvent(eventType=$eventType; adType= $adType)"
    }
  }

  /**
   * Tracks whether the wrapper is playing normally or retrying after errors.
   */
  sealed interface PlayerWrapperState {
    data object Normal: PlayerWrapperState
    data class Recovery(val times: Int): PlayerWrapperState
  }
}
