package com.calravel.pma.feature.player.interactor

import com.calravel.player.util.MediaType
import com.calravel.pma.feature.player.Player

object CanSeekCurrentLiveContentUseCase {
    /**
     * A live HLS (M3U8) stream is played as it comes, without the timeshift buffer, so it can't be
     * seeked.
     */
    @JvmStatic
    fun isPlayingHls(player: Player): Boolean {
        // Without a stream or URL the answer is false. The media type is inferred from the URL
        // alone.
        val url = player.stream?.url ?: return false
        return player.isLiveMode && MediaType.inferFrom(url) == MediaType.M3U8
    }
}
