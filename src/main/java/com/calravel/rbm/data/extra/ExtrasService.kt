package com.calravel.rbm.data.extra

import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.VisualAd
import java.io.Serializable

/**
 * Holds the app-side extras that travel with the RBM data objects (not part of the server's data).
 */
object ExtrasService {
    class SegmentExtra : Serializable

    class StationLayoutExtras : Serializable

    class UnderwritingExtra(underwriting: Underwriting) : Serializable

    class VisualAdsExtra(visualAd: VisualAd) : Serializable
}
