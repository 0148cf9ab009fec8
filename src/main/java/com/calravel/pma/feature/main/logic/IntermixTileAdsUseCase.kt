/*
 * Inserts visual ad tiles into a station's segment list, starting at the layout's initial position
 * and repeating at its ad frequency. The ads come either from the one underwriting the layout
 * names or from all of the station's underwritings weighted by frequency. Each underwriting gives
 * one thumbnail that fits the layout's aspect ratio and width, and mixToList merges the weighted
 * ads into the caller's list in place.
 */
package com.calravel.pma.feature.main.logic

import com.google.common.collect.Collections2
import com.google.common.collect.Ordering
import com.calravel.common.collect.collectToList
import com.calravel.common.collect.intermix
import com.calravel.common.math.weightedUniformDistribution
import com.calravel.commons.collect.CollectionUtils
import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.data.StationLayoutDisplayStyle
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.VisualAd
import java.util.LinkedHashMap
import java.util.LinkedList

object IntermixTileAdsUseCase {

    internal operator fun invoke(
        station: Station?,
        segments: MutableList<SegmentShortInfo>,
        stationLayout: StationLayout
    ) {
        // Missing settings count as 0. An initial of 0 turns ads off and leaves segments
        // unchanged, while a frequency of 0 is passed on and becomes -1 in mixToList.
        val frequency = stationLayout.underwritingAdFrequency ?: 0
        val initial = stationLayout.underwritingAdInitial ?: 0
        if (initial == 0)
            return
        val uniformDistribution =
            getVisualAds(station, stationLayout).weightedUniformDistribution(false)
        mixToList(segments, uniformDistribution, initial, frequency)
    }

    private fun transformToSegments(thumbnails: List<VisualAd>): LinkedList<SegmentShortInfo> =
        Collections2.transform(thumbnails) {
            it.toSegmentShortInfo()
        }.let(::LinkedList)

    private fun getVisualAds(
        station: Station?,
        stationLayout: StationLayout
    ): Map<SegmentShortInfo, Double> {
        if (station == null) {
            return emptyMap()
        }
        val ads: MutableMap<VisualAd, Double> = LinkedHashMap()
        val underwritingId = stationLayout.underwritingId ?: 0
        // A positive underwritingId uses only that underwriting, with weight 1.0. Otherwise every
        // underwriting is weighted by its frequency, which is 50 when unset, and is skipped when
        // 0.
        if (underwritingId > 0) {
            station.findUnderwritingById(underwritingId)
                ?.let { getVisualAds(stationLayout, it).firstOrNull() }
                ?.let { ads[it] = 1.0 }
        } else {
            for (underwriting in station.underwritings) {
                val frequency = underwriting.frequency ?: 50
                if (frequency == 0) continue
                // Only the first chosen ad of each underwriting is kept.
                getVisualAds(stationLayout, underwriting)
                    .firstOrNull()
                    ?.let { ads[it] = frequency.toDouble() }
            }
        }
        // Ads are converted to segments in insertion order. If two ads map to equal segments, only
        // the later weight is kept.
        return LinkedHashMap<SegmentShortInfo, Double>(ads.size)
            .apply {
                for (entry in ads.entries)
                    this[entry.key.toSegmentShortInfo()] = entry.value
            }
    }

    private fun getVisualAds(
        stationLayout: StationLayout,
        underwriting: Underwriting
    ): Collection<VisualAd> {
        val aspectRatio = StationLayoutDisplayStyle.parse(stationLayout.displayStyle.value)
            .aspectRatio
        val ratioThumbnails =
            aspectRatio.closestTo(underwriting.findVisualAdsByStyle("RSSThumbnail")) {
                StationLayoutDisplayStyle.AspectRatio.ratio(it.width, it.height)
            }
        // Distance is the width gap to this target. For 16x9, ads 480 and 640 wide are 53 and 107
        // from 533.
        val targetWidth = when (aspectRatio) {
            StationLayoutDisplayStyle.AspectRatio.RATIO_4x3 -> 400
            StationLayoutDisplayStyle.AspectRatio.RATIO_16x9 -> 533
            StationLayoutDisplayStyle.AspectRatio.RECT -> 600
            else -> 300
        }
        return CollectionUtils.findClosest(
            targetWidth,
            ratioThumbnails,
            { w, ad -> Math.abs(w - ad.width) },
            Ordering.natural()
        )
    }

    /**
     * Position is reduced by one before intermix, so an initial of 3 passes 2. Any step of 0 or
     * less becomes -1.
     */
    fun <T, U : T> mixToList(
        to: MutableList<T>,
        from: Iterator<U>,
        position: Int,
        step: Int
    ): MutableList<T> =
        intermix<T, U, T>(to.iterator(), from, position - 1, if (step <= 0) -1 else step)
            .collectToList().let {
            // The merged list must be fully collected before clearing, because intermix reads from
            // the list's own iterator. Refilling in place keeps the caller's reference valid.
            to.clear()
            to.addAll(it)
            to
        }
}
