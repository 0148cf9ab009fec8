/*
 * Models a VAST 3 inline ad as data types and parses XML into them. Parsing locates the Ad node,
 * reads its id, then builds a VastInline from its InLine child, with the Creative nodes turned
 * into creatives through parseCreative. The linear and companions extensions then pick out
 * creative kinds for callers.
 */
package com.calravel.pma.core.vast

import com.calravel.commons.xml.Dom
import org.w3c.dom.Element
import kotlin.time.Duration

object Vast3 {

    interface VastResponse

    data class VastInline(
        val adId: String,
        val adTitle: String,
        val adSystem: String,
        val impression: String,
        val creatives: List<Creative>
    ) : VastResponse

    interface Creative

    data class Linear(val duration: Duration?,
                                          val mediaFiles: List<MediaFile>) : Creative

    data class MediaFile(
        val value: String,
        val type: String,
        val codec: String?,
        val bitrate: Int?
    )

    data class CompanionAds(
        val companions: List<Companion>
    ) : Creative

    data class Companion(
        val width: Int,
        val height: Int,
        val staticResource: String,
        val creativeViewTrackinEvent: String,
        val companionClickThrough: String,
        val altText: String
    )

    /**
     * Returns only the first Linear creative, or null when there is none.
     */
    val VastInline.linear: Linear?
        get() = creatives.firstOrNull { it is Linear } as? Linear

    /**
     * Merges companions from every CompanionAds creative in order, so two blocks with one
     * companion each give a list of two.
     */
    val VastInline.companions: List<Companion>
        get() = creatives.filterIsInstance<CompanionAds>().flatMap { it.companions }

    fun parseXml(xml: String): VastResponse? =
        Dom.with().input(xml).parseWithXpath { context, document -> with(context) {

            val adNode = document.findNode("//Ad")
            // The id comes from the Ad element, not from InLine.
            val adId = (adNode as Element).getAttribute("id")

            adNode.xpath("InLine") {

                VastInline(
                        adId = adId,
                        adTitle = it.xpathString("AdTitle"),
                        adSystem = it.xpathString("AdSystem"),
                        impression = it.xpathString("Impression"),
                        creatives = it.xpathFlatList("Creatives/Creative") { node -> parseCreative(node) }
                )
            }
        } }
}
