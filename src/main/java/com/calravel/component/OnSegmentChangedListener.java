package com.calravel.component;

import com.calravel.rbm.data.Segment;

/**
 * Told when the player moves on to another segment.
 */
public interface OnSegmentChangedListener {
    /**
     * Receives the segment the player has just moved to, once per change.
     */
    void onSegmentChanged(Segment segment);
}
