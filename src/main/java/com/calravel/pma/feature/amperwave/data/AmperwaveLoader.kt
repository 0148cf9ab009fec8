/*
 * Builds a new Underwriting from an Amperwave VAST response when the input's preroll is of the
 * Amperwave type. processIfValid checks readiness. handleAmperwave then fetches VAST XML on the IO
 * dispatcher, from the URL that the injected url function builds out of streamAdId.
 * toMatchingUnderwriting turns an inline response into an audio preroll, with companion ads sized
 * like the input's visual ads. The input is only read, and the result's extras are filled from the
 * station.
 */
package com.calravel.pma.feature.amperwave.data

import com.calravel.common.ktx.java.util.logging.logger
import com.calravel.pma.core.network.NetworkModule
import com.calravel.pma.core.network.model.getString
import com.calravel.pma.core.vast.Vast3
import com.calravel.pma.core.vast.Vast3.linear
import com.calravel.pma.core.vast.createAdHtmlDocument
import com.calravel.pma.core.vast.toHtmlSnippet
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.Underwriting.PrerollType
import com.calravel.rbm.data.VisualAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.logging.Logger

internal class AmperwaveLoader(
    private val url: (String) -> String
) {
    private val log: Logger = logger(this::class)
    private val httpClient = NetworkModule.provideHttpClient()

    /**
     * Returns null when the input is not ready, when USE_FAKE_VAST is set, or when mapping fails;
     * network and parse exceptions propagate because nothing here catches them.
     */
    suspend fun processIfValid(
        underwriting: Underwriting,
        station: Station,
    ): Underwriting? {
        return underwriting
            .takeIf { it.isAmperwaveReady() && !USE_FAKE_VAST }
            ?.let { handleAmperwave(it, station) }
    }

    private suspend fun handleAmperwave(
        underwriting: Underwriting,
        station: Station,
    ): Underwriting? {
        return loadAmperwaveAds(underwriting)
            ?.toMatchingUnderwriting(underwriting)
            ?.also {
                it.extras.fill(station)
            }
    }

    private suspend fun loadUnderwriting(url: String): Vast3.VastResponse? =
        withContext(Dispatchers.IO) {
            httpClient
                .getString(url)
                .also { log.info(it) }
                .let { Vast3.parseXml(it) }
        }

    private suspend fun loadAmperwaveAds(
        underwriting: Underwriting
    ) = loadUnderwriting(url(checkNotNull(underwriting.streamAdId)))

    private fun Vast3.VastResponse.toMatchingUnderwriting(
        underwriting: Underwriting,
    ): Underwriting? = when (this) {
        is Vast3.VastInline -> {
            // An inline response without a linear creative drops the whole result rather than
            // producing one without audio.
            val linear = this.linear ?: return null
            val campaignName = adTitle

            Underwriting().apply {
                val awUnderwritingId = "Amperwave AdId: $adId"
                this.underwritingId = awUnderwritingId
                this.campaignName = "Amperwave AdTitle: $campaignName"
                // Only visual ads that have a companion of identical size are kept; a 300x250
                // input with companions 728x90 and 300x250 yields one ad, and the list may end up
                // empty.
                this.visualAds = underwriting.visualAds.mapNotNull { visual ->
                    val matchingCompanion = creatives
                        .findMatchingCompanion(visual) ?: return@mapNotNull null
                    matchingCompanion.toVisualAd()
                        ?.also { it.extras().underwritingId = awUnderwritingId }
                }.toMutableList()
                this.prerollUrl = linear.findMediaFileOrNull()
                this.prerollType = PrerollType.Audio
                // The duration is truncated to whole seconds, so 29.8 s becomes 29, and a missing
                // duration gives 0.
                this.displayDuration = linear
                    .duration
                    ?.inWholeSeconds
                    ?.toInt() ?: 0
                this.allowSkip = underwriting.allowSkip
            }
        }
        else -> null
    }

    private fun List<Vast3.Creative>.findMatchingCompanion(visualAd: VisualAd) =
        filterIsInstance<Vast3.CompanionAds>()
            .flatMap { (companions) ->
                companions.filter { it.width == visualAd.width && it.height == visualAd.height }
            }
            .randomOrNull()

    private fun Vast3.Companion.toVisualAd() = this
        .toHtmlSnippet()
        ?.let { createAdHtmlDocument(it) }
        ?.let { htmlDoc ->
            VisualAd().apply {
                this.rawHtml = htmlDoc
                this.style = "FullMedium"
            }
        }

    companion object {
        fun default() = AmperwaveLoader(::defaultAmperwaveGateway)

        const val USE_FAKE_VAST = false

        /** Amperwave's console; a setting so that a stand-in can take its place. */
        private val AMPERWAVE_BASE_URL: String =
            System.getProperty("amperwave.baseUrl", "https://console.amperwave.com")

        private fun defaultAmperwaveGateway(id: String): String =
            "$AMPERWAVE_BASE_URL/gateway/getmediavast.php?sid=${id}"

        fun fakeUnderwriting(): Underwriting {
            // Passes isAmperwaveReady and carries one 300x250 visual ad, so it matches companions
            // of that size.
            return Underwriting()
                .apply {
                    prerollType = PrerollType.Amperwave
                    streamAdId = "123"
                    visualAds = (visualAds + VisualAd()
                        .apply {
                            width = 300
                            height = 250
                        }).toMutableList()
                }
        }

        internal fun Underwriting.isAmperwaveReady() =
            prerollType == PrerollType.Amperwave && !streamAdId.isNullOrEmpty()

        // Picks the AAC media file with the lowest bitrate
        internal fun Vast3.Linear.findMediaFileOrNull(): String? {
            // The codec match is case-sensitive; a missing bitrate ranks last, so bitrates 128 and
            // null pick 128; with no "aac" file the result is null.
            return mediaFiles
                .filter { it.codec == "aac" }
                .minByOrNull { it.bitrate ?: Int.MAX_VALUE }
                ?.value
        }
    }
}
