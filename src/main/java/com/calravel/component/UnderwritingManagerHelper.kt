/*
 * Picks banner and preroll underwritings for a station from those whose campaign window contains
 * the current time. Each kind caches one iterator per station. The iterator is built on first use
 * by weightedUniformDistribution from a frequency-weighted map, and later calls keep drawing from
 * the stored iterator.
 */
package com.calravel.component

import com.calravel.common.math.weightedUniformDistribution
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Underwriting

/**
 * A missing or zero-millis date leaves that side unbounded. Both bounds are strict, so at exactly
 * the start or end time the underwriting is inactive.
 */
fun Underwriting.isActive(): Boolean {
    val currentDate = System.currentTimeMillis()
    val startCampaign = this.startCampaignDate?.millis ?: 0L
    val endCampaign = this.endCampaignDate?.millis ?: 0L

    return (startCampaign == 0L || currentDate > startCampaign)
            && (endCampaign == 0L || currentDate < endCampaign)
}

object UnderwritingManagerHelper {

    private const val TAG = "UnderwritingManagerHelp"

    private val PREDICATE_CONTAINS_PREROLL = { it:Underwriting -> it.hasFullVisualAd() || it.hasVideoPreroll() || it.hasAudioPreroll()}
    private const val DEFAULT_WEIGHT = 100


    /**
     * Iterators are stored per station and never replaced here, so later calls ignore changes to
     * that station's underwritings.
     */
    private val memBannerUnderwriting = mutableMapOf<Station, Iterator<Underwriting>>()
    private val memPrerollUnderwriting = mutableMapOf<Station, Iterator<Underwriting>>()


    fun getActiveUnderwritingById(station:Station, underwritingId:String):Underwriting? {
        return getActiveUnderwritings(station).firstOrNull { it.underwritingId == underwritingId }
    }

    private fun getActiveUnderwritings(station: Station):List<Underwriting> {
        return station.underwritings.filter { it.isActive() }
    }

    private val WEIGHT_FUNCTION = { _underwriting:Underwriting -> _underwriting.frequency ?: DEFAULT_WEIGHT}
    private infix fun<A, B, C> Function1<A, B>.compose(another: Function1<B, C>): Function1<A, C> = { a -> another(this(a)) }
    /**
     * The weight is the frequency as a Double, or 100.0 when frequency is null; a frequency of 3
     * gives 3.0.
     */
    private val WEIGHT_FUNCTION_DOUBLE = WEIGHT_FUNCTION compose Int::toDouble


    @JvmStatic
    fun getNextBannerUnderwriting(station: Station):Underwriting? {
        return rndUnderwritingIteratorSelector(memStoredIterators = memBannerUnderwriting, station = station) {
            station -> getActiveUnderwritings(station).filter { it.hasBannerVisualAd() }
        }?.next()
    }


    fun getNextPrerollUnderwriting(station:Station):Underwriting? {
        return rndUnderwritingIteratorSelector(memStoredIterators = memPrerollUnderwriting, station = station) {
            station -> getActiveUnderwritings(station).filter(PREDICATE_CONTAINS_PREROLL)
        }?.next()
    }


    private fun rndUnderwritingIteratorSelector(memStoredIterators:MutableMap<Station, Iterator<Underwriting>>, station:Station, underwritingsFor:(station:Station)-> List<Underwriting>):Iterator<Underwriting>?{
        // This weighted map is built on every call but is only used when no iterator is stored for
        // the station.
        val underwritings = underwritingsFor(station).associate { it to WEIGHT_FUNCTION_DOUBLE(it) }
        var underwritingIterator = memStoredIterators[station]
        if (underwritingIterator == null) {
            underwritingIterator = underwritings.weightedUniformDistribution()
            memStoredIterators[station] = underwritingIterator
        }
        // An exhausted stored iterator gives null, so the public getters return null for that
        // station from then on.
        return underwritingIterator.takeIf { it.hasNext() }
    }



}
