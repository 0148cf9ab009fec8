package com.calravel.rbm.data.extra

import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.VisualAd
import java.io.Serializable

/**
 * Holds the app-side extras that travel with the RBM data objects (not part of the server's data).
 */
object ExtrasService {
    /** The station whose screen listed the segment. */
    class SegmentExtra : Serializable {
        var stationId: Int = 0
        var stationName: String? = null
    }

    class StationLayoutExtras : Serializable

    /** The station an underwriting runs for; [fill] passes it on to the underwriting's visual ads. */
    class UnderwritingExtra(private val underwriting: Underwriting) : Serializable {
        var stationId: String? = null
        var stationName: String? = null

        fun fill(station: Station) {
            // The station must be set before the visual ads are filled, because their fill copies
            // these fields.
            stationId = station.id.toString()
            stationName = station.name
            underwriting.visualAds.forEach { it.extras().fill(underwriting) }
        }
    }

    /** The underwriting (and its station) a visual ad belongs to, as the ad's metrics name them. */
    class VisualAdsExtra(visualAd: VisualAd) : Serializable {
        @JvmField
        var underwritingId: String? = null
        var underwritingName: String? = null
        var stationId: String? = null
        var stationName: String? = null

        fun fill(underwriting: Underwriting) {
            // Copies whatever the underwriting holds when called, so it runs after the
            // underwriting's own fields and extras are set.
            underwritingId = underwriting.underwritingId
            underwritingName = underwriting.campaignName
            stationId = underwriting.extras.stationId
            stationName = underwriting.extras.stationName
        }
    }

    /** Names an AdsWizz underwriting by its zones and context, and fills its extras for [station]. */
    @JvmStatic
    fun setupAdsWizzAllInfo(
        station: Station,
        underwriting: Underwriting,
        adWizzContext: String?,
        fullmediumZoneId: Int,
        leaderboardZoneId: Int,
    ) {
        // For example, zones 12 and 34 give "AdsWizz ZoneIds: 12, 34". A null context gives
        // "AdsWizz Context: null".
        underwriting.underwritingId = "AdsWizz ZoneIds: $fullmediumZoneId, $leaderboardZoneId"
        underwriting.campaignName = "AdsWizz Context: $adWizzContext"
        // Runs after the names are set, because fill passes them on to the visual ads.
        underwriting.extras.fill(station)
    }
}
