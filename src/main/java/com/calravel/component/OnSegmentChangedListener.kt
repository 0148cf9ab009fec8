package com.calravel.component

import com.calravel.rbm.data.Segment

/**
 * Told by the player when the segment it plays changes within an on-demand playlist.
 */
fun interface OnSegmentChangedListener {
    fun onSegmentChanged(segment: Segment)
}
