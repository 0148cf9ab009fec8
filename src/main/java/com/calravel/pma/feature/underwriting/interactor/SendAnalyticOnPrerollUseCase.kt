package com.calravel.pma.feature.underwriting.interactor

import com.calravel.App
import com.calravel.player.SbtMediaItem
import com.calravel.pma.feature.player.preroll.PrerollHandler
import com.calravel.rbm.data.Underwriting
import javax.inject.Inject

/**
 * Reports the impression of an audio pre-roll when the player reaches its playlist item (the
 * pre-roll screen reports the video and full-visual ones itself).
 */
class SendAnalyticOnPrerollUseCase @Inject constructor() {

    operator fun invoke(item: SbtMediaItem) {
        // Items without underwriting, or with another type under the key, are ignored.
        val underwriting = item.metadata[METADATA_KEY_UNDERWRITING] as? Underwriting ?: return
        // Video and full-visual pre-rolls stop here.
        if (!underwriting.hasAudioPreroll()) return
        // Without a current station, no impression is sent.
        val station = App.getAudioService().station ?: return
        PrerollHandler.sendImpressionEvent(underwriting, station)
    }

    companion object {
        /** The key under which the player's pre-roll items carry their [Underwriting]. */
        const val METADATA_KEY_UNDERWRITING = "feature.underwriting.METADATA_KEY_UNDERWRITING"
    }
}
