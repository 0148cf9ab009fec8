package com.calravel.pma.feature.main.logic

import com.calravel.rbm.data.DisplayFeature
import com.calravel.rbm.data.Segment

/**
 * A null segment leaves the source setting unchanged; DisableAutoPlayMedia wins even over
 * AutoPlayMedia.
 */
fun autoPlayMediaUseCase(srcAutoPlay: Boolean, segment: Segment?) = segment?.let {
    // if segment present then its settings can turn autoplay on or off over the source setting
    (srcAutoPlay || DisplayFeature.AutoPlayMedia in it.displayFeatures)
            && DisplayFeature.DisableAutoPlayMedia !in it.displayFeatures
} ?: srcAutoPlay
