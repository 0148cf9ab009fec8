package com.calravel.pma.feature.main.presenter

import com.calravel.player.SbtPlayer

/**
 * The details screen sets its page up again on every start, autoplay included. Once the player
 * has moved on from the segment the screen autoplayed (through its playlist, to its end), coming
 * back to the screen must not start that segment over.
 */
class DoNotAutoplayEndedPlaylistOnReenterScreen(private val viewModel: SegmentDetailsActivityViewModel) {

    /**
     * Set when the player reported another segment after this screen started playing.
     */
    var segmentWasChanged = false

    /**
     * Per instance, so each screen's first autoplay always goes ahead.
     */
    private var autoplayed = false

    /**
     * The first autoplay of the screen goes ahead; a later one only while the player has neither
     * moved on to another segment nor played the playlist to its end.
     */
    fun shouldNotPlaySegment(): Boolean {
        if (!autoplayed) {
            autoplayed = true
            return false
        }
        // Example: the first call returns false. A later call returns true once another segment
        // was reported or playback has ended.
        return segmentWasChanged || viewModel.player.playbackState == SbtPlayer.PlaybackState.ENDED
    }
}
