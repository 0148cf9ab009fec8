/*
 * Holds one program segment as read from XML by Simple XML: annotated fields map to child
 * elements, converters handle the air date and the Vimeo id, and strict = false lets unknown
 * elements pass. Other fields are filled in by app code after parsing. The raw url is trimmed of
 * whitespace on its first read after each set. Equality and hashing use the same field list,
 * leaving out internalId, the start and end dates, the media item, extras, categories, filter
 * criteria, display style, the YouTube flag and fireEvent.
 */
package com.calravel.rbm.data

import com.annimon.stream.Objects
import com.google.common.base.CharMatcher
import com.google.common.base.Joiner
import com.calravel.commons.lang.LangUtils
import com.calravel.rbm.data.extra.ExtrasService
import com.calravel.rbm.impl.AirDateConverter
import com.calravel.rbm.impl.VimeoIdToUrlConverter

import java.io.Serializable
import java.time.ZonedDateTime
import java.util.Arrays
import java.util.Date

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import org.simpleframework.xml.convert.Convert

/*
 * Represents a single segment of a program.
 */
@Root(name = "segment", strict = false)
class Segment() : Serializable {
    /**
     * Id of the segment.
     */
    @field:Element(name = "id", required = false)
    var id: Int? = null

    /**
     * Id the app gives the segment while it holds it (0: none given).
     */
    var internalId: Long = 0

    /**
     * Unique identifier of the segment.
     */
    var guid: kotlin.String? = null

    /**
     * Title of the segment.
     */
    @field:Element(name = "title", required = false)
    var title: kotlin.String = ""


    /**
     * Turned into a Date by AirDateConverter; a missing element leaves it null.
     */
    @field:Element(name = "air-date", required = false)
    @field:Convert(AirDateConverter::class)
    var airDate: Date? = null

    @Transient
    var startDate: ZonedDateTime? = null

    @Transient
    var endDate: ZonedDateTime? = null

    /**
     * Url of the segment's audio
     */
    @field:Element(name = "audio-url", required = false)
    var audioUrl: kotlin.String? = null

    @field:Element(name = "expired", required = false)
    var isExpired: Boolean = false

    @field:Element(name = "fingerprinting", required = false)
    var isFingerprinting: Boolean = false

    @field:Element(name = "hidePlayer", required = false)
    var isHidePlayer: Boolean = false

    @field:Element(name = "length", required = false)
    var length: Int = 0

    @field:Element(name = "original-length", required = false)
    var originalLength: Int? = null

    @field:Element(name = "position", required = false)
    var position: Int = 0

    /**
     * Not mapped from XML, yet part of equals and hashCode, so selecting a segment changes its
     * equality and hash.
     */
    var isSelected: Boolean = false

    // raw url from xml; whitespace is trimmed lazily by [url]
    @field:Element(name = "url", required = false)
    private var _url: kotlin.String? = null
    /**
     * False means _url has not been trimmed since it was last set; the url getter sets it to true.
     */
    private var initedUrl = false
    @Transient
    var sbtMediaItem: Any? = null
    var segmentDescription: kotlin.String = "" // Description of the segment.
    var shortDescription: kotlin.String = "" // Short description of the segment.
    /**
     * Created on the first call to extras() and kept after that; not part of equals or hashCode.
     */
    private var extras: ExtrasService.SegmentExtra? = null

    /** The url of the image of the segment  */
    var imageUrl: kotlin.String? = null
    var isNewsFeed: Boolean = false

    /** The `Program` of the segment */
    @field:Element(name = "program", required = false)
    var program: Program? = null
    /**
     * Starts as about:blank rather than null and takes part in equality.
     */
    var baseUrl: kotlin.String = "about:blank"

    /**
     * Read from the vimeoId element and turned into a url string by VimeoIdToUrlConverter, so
     * hasVideo depends on that element being present.
     */
    @field:Element(name = "vimeoId", required = false)
    @field:Convert(VimeoIdToUrlConverter::class)
    var videoUrl: kotlin.String? = null

    /** set of author of the segment */
    val authors: MutableSet<kotlin.String> = LinkedHashSet()

    var onDemandSource: kotlin.String? = null
    var feedUrl: kotlin.String? = null
    var category: kotlin.String? = null

    var categories: MutableSet<kotlin.String>? = null
    var pbsMmShowId: kotlin.String? = null
    var pbsMmAssetId: kotlin.String? = null

    var selectNavigation: kotlin.String?=null

    @Transient
    var fireEvent = true

    var displayMethod: DisplayMethod? = null
    var displayFeatures: Set<DisplayFeature> = emptySet()
    var filterCriteria : List<kotlin.String> = emptyList()
    var displayStyle: kotlin.String? = null
    var youtubeEmbeddable = true

    fun addAuthor(author: kotlin.String) {
        authors.add(author)
    }

    /**
     * Reading trims whitespace once and stores the trimmed value; writing stores the value raw and
     * clears initedUrl, so a value set as '  abc\n' reads back as 'abc'.
     */
    var url: kotlin.String?
        get() {
            if (!initedUrl) {
                initedUrl = true
                _url = _url?.let { CharMatcher.whitespace().trimFrom(it) }
            }
            return _url
        }
        set(url) {
            initedUrl = false
            this._url = url
        }

    override fun toString(): kotlin.String {
        return title
    }

    fun hasAudio(): Boolean {
        return LangUtils.isNotEmpty(audioUrl)
    }

    fun hasVideo(): Boolean {
        return LangUtils.isNotEmpty(videoUrl)
    }

    /**
     * Case-insensitive match; a null onDemandSource yields false.
     */
    val isRBMOnDemandLastEpisode: Boolean
        get() = "RBMOnDemandLastEpisode".equals(onDemandSource, ignoreCase = true)

    /**
     * Authors 'A' then 'B' give 'A, B'; an empty set gives an empty string.
     */
    fun formatAuthors(): kotlin.String {
        return Joiner.on(", ").join(authors)
    }

    fun extras(): ExtrasService.SegmentExtra {
        if (extras == null) {
            extras = ExtrasService.SegmentExtra()
        }
        return extras!!
    }

    /**
     * Compares through the url getter, so urls that differ only in surrounding whitespace are
     * equal; displayMethod is compared by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Segment) return false
        val segment = other
        return isExpired == segment.isExpired && isFingerprinting == segment.isFingerprinting && isHidePlayer == segment.isHidePlayer && length == segment.length && Objects.equals(
            originalLength,
            segment.originalLength
        ) && position == segment.position && isNewsFeed == segment.isNewsFeed && isSelected == segment.isSelected && Objects.equals(
            id,
            segment.id
        ) && Objects.equals(
            title,
            segment.title
        ) && Objects.equals(airDate, segment.airDate) && Objects.equals(
            audioUrl,
            segment.audioUrl
        ) && Objects.equals(
            url,
            segment.url
        ) && Objects.equals(
            program,
            segment.program
        ) && Objects.equals(
            segmentDescription,
            segment.segmentDescription
        ) && Objects.equals(shortDescription, segment.shortDescription) && Objects.equals(
            imageUrl,
            segment.imageUrl
        ) && Objects.equals(
            guid,
            segment.guid
        ) && Objects.equals(
            videoUrl,
            segment.videoUrl
        ) && Objects.equals(authors, segment.authors) && displayMethod === segment.displayMethod && displayFeatures == segment.displayFeatures && Objects.equals(
            selectNavigation,
            segment.selectNavigation
        ) && Objects.equals(
            onDemandSource,
            segment.onDemandSource
        ) && Objects.equals(
            feedUrl,
            segment.feedUrl
        ) && Objects.equals(category, segment.category) && Objects.equals(
            pbsMmShowId,
            segment.pbsMmShowId
        ) && Objects.equals(pbsMmAssetId, segment.pbsMmAssetId) && Objects.equals(baseUrl, segment.baseUrl)
    }

    /**
     * Hashes the same fields equals compares, including mutable ones such as authors and
     * isSelected, so a segment changed while inside a hash-based collection can no longer be found
     * there.
     */
    override fun hashCode(): Int {
        return Arrays.hashCode(
            arrayOf<kotlin.Any?>(
                id,
                title,
                airDate,
                audioUrl,
                isExpired,
                isFingerprinting,
                isHidePlayer,
                length,
                originalLength,
                position,
                url,
                program,
                segmentDescription,
                shortDescription,
                imageUrl,
                guid,
                isNewsFeed,
                videoUrl,
                authors,
                displayMethod,
                displayFeatures,
                selectNavigation,
                onDemandSource,
                feedUrl,
                category,
                pbsMmShowId,
                pbsMmAssetId,
                isSelected,
                baseUrl
            )
        )
    }

    companion object {
        /**
         * Fixed so Java serialization does not fall back to a class id computed from the class's
         * current shape.
         */
        private const val serialVersionUID = -4805079786474446539L

        /** image overlay to add to [imageUrl] to render a play button  */
        const val PLAY_ICON_URL: kotlin.String =
            "https://station.radiobookmark.com/OnDemandIcons/Video_Play_Overlay.png"
        const val TAG: kotlin.String = "RBM-API/Segment"
    }
}
