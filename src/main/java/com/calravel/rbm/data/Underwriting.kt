/*
 * Describes an underwriting campaign that Simple XML reads from an element whose unknown children
 * are ignored. It holds preroll data, campaign dates and a list of visual ads. The preroll checks
 * combine the converted preroll type with either the URL or the visual ads. A lazily built extra
 * object wraps this instance.
 */
package com.calravel.rbm.data

import com.calravel.commons.lang.LangUtils
import com.calravel.rbm.data.extra.ExtrasService
import com.calravel.rbm.impl.DateTimeConverter
import com.calravel.rbm.impl.PrerollTypeConverter
import java.io.Serializable
import org.joda.time.DateTime
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import org.simpleframework.xml.convert.Convert

@Root(strict = false)
class Underwriting : Serializable {
    enum class PrerollType {
        Amperwave,
        Audio,
        Video,
        Undefined
    }

    @field:Element(name = "underwriting-id", required = false) var underwritingId = ""

    @field:Element(name = "preroll-url", required = false) var prerollUrl: String? = null

    /**
     * This element is required, so parsing fails when campaign-name is absent. allow-skip below is
     * required in the same way.
     */
    @field:Element(name = "campaign-name") var campaignName = ""

    @field:Element(name = "frequency", required = false) var frequency: Int? = null

    @field:Element(name = "allow-skip") var allowSkip = false

    @field:Element(name = "display-duration", required = false) var displayDuration = 0

    @field:Element(name = "start-campaign", required = false) @field:Convert(DateTimeConverter::class) var startCampaignDate: DateTime? = null

    @field:Element(name = "end-campaign", required = false) @field:Convert(DateTimeConverter::class) var endCampaignDate: DateTime? = null

    /**
     * When preroll-type is absent the value stays Undefined, so both preroll checks return false.
     */
    @field:Element(name = "preroll-type", required = false) @field:Convert(PrerollTypeConverter::class) var prerollType = PrerollType.Undefined

    /**
     * For example, type Audio with an empty or null URL gives false.
     */
    fun hasAudioPreroll(): Boolean = prerollType == PrerollType.Audio && !prerollUrl.isNullOrEmpty()

    /**
     * The preroll URL is not checked here; a Video type with at least one visual ad is enough.
     */
    fun hasVideoPreroll(): Boolean = prerollType == PrerollType.Video && hasAnyVisualAd()


    @field:Element(name = "stream-ad-id", required = false) var streamAdId: String? = null

    @field:ElementList(name = "visual-ads", entry = "visual-ad", type = VisualAd::class, required = false) var visualAds: MutableList<VisualAd> = mutableListOf()

    /**
     * The match is exact and case-sensitive, and the result is a new list that is empty when no
     * style matches.
     */
    fun findVisualAdsByStyle(style: String) = visualAds.filter { it.style == style }


    /**
     * The extra is built on first access and then reused for later reads.
     */
    val extras: ExtrasService.UnderwritingExtra by lazy {
        ExtrasService.UnderwritingExtra(this)
    }


    fun hasAnyVisualAd() = LangUtils.isNotEmpty(visualAds)

    fun hasFullVisualAd() = visualAds.any { it.isFull }

    fun hasBannerVisualAd() = visualAds.any { it.isBanner }

    companion object {
        private const val serialVersionUID = 563019479088462725L
        const val PORTRAIT = "Portrait"
        const val LANDSCAPE = "Landscape"
    }
}
