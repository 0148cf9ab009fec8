/*
 * Translates IMA ad events into SbtPlayer.AdEvent values. Only started, skipped and clicked events
 * map, to START, SKIP and CLICK; every other type yields null so callers can drop it. The ad's pod
 * time offset then decides whether the ad counts as pre-, mid- or post-roll.
 */
package com.calravel.player.local

import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.calravel.player.SbtPlayer
import kotlin.math.abs

internal object ImaExt {

    private const val TAG = "ImaExt"

    /**
     * Returns null for unmapped types; otherwise the result pairs the mapped type with the slot
     * read from the event's ad.
     */
    fun convertEvent(adEvent: AdEvent, exoPlayer: ExoPlayer): SbtPlayer.AdEvent? {
        val sbtAdEventType = toSbtAdEventType(adEvent.type)
        return if (sbtAdEventType != null) {
            event(sbtAdEventType, adEvent, exoPlayer)
        } else {
            null
        }
    }

    private fun toSbtAdEventType(type: AdEvent.AdEventType): SbtPlayer.AdEvent.EventType? {
        return when (type) {
            AdEvent.AdEventType.STARTED -> SbtPlayer.AdEvent.EventType.START
            AdEvent.AdEventType.SKIPPED -> SbtPlayer.AdEvent.EventType.SKIP
            AdEvent.AdEventType.CLICKED -> SbtPlayer.AdEvent.EventType.CLICK
            else -> null
        }
    }

    private fun event(
        sbtAdEventType: SbtPlayer.AdEvent.EventType,
        imaAdEvent: AdEvent,
        exoPlayer: ExoPlayer
    ): SbtPlayer.AdEvent {
        val ad = imaAdEvent.ad
        return SbtPlayer.AdEvent(sbtAdEventType, getAdType(ad))
    }

    private fun getAdType(ad: Ad): SbtPlayer.AdEvent.AdType {
        // IMA gives the pod offset in content seconds, zero for pre-roll and negative for
        // post-roll; e.g. 30.0 gives MID and -1.0 gives POST.
        val timeOffset = ad.adPodInfo.timeOffset
        return when {
            timeOffset == 0.0 -> SbtPlayer.AdEvent.AdType.PRE
            timeOffset < 0 -> SbtPlayer.AdEvent.AdType.POST
            else -> SbtPlayer.AdEvent.AdType.MID
        }
    }

    private fun inferAdType(exo: ExoPlayer): SbtPlayer.AdEvent.AdType {
        val duration = exo.contentDuration
        val position = exo.contentPosition
        val isPre = position <= 2000
        val isLive = exo.isCurrentWindowLive
        val isPost = duration != C.TIME_UNSET && abs(duration - position) <= 2000
        return when {
            isPre -> SbtPlayer.AdEvent.AdType.PRE
            !isLive && isPost -> SbtPlayer.AdEvent.AdType.POST
            else -> SbtPlayer.AdEvent.AdType.MID
        }
    }
}
