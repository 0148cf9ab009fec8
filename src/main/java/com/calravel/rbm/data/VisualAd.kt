/*
 * Models a visual ad read from XML, tolerating unknown elements because the root is non-strict.
 * The raw style text is turned on demand into a typed Style of type and size and cached. Extras
 * are likewise created on first request and kept. toSegmentShortInfo repackages the ad's image
 * URL, click URL and current extras as a SegmentShortInfo.
 */
package com.calravel.rbm.data

import com.annimon.stream.Exceptional
import com.annimon.stream.Objects
import com.annimon.stream.Stream
import com.calravel.rbm.data.extra.ExtrasService.VisualAdsExtra
import java.io.Serializable
import java.util.Locale
import java.util.regex.Pattern
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(strict = false)
class VisualAd : Serializable {

    /**
     * TODO: migrate to [com.calravel.rbm.data.VisualAd.Style]
     */
    @field:Element(name = "style", required = false)
    @Deprecated("Use {@link #style()} ")
    var style: String? = null

    /**
     * New parsed Ad style
     */
    @Transient
    private var mStyle: Style? = null

    fun style(): Style {
        // Parsed once and cached, so later changes to style are not reflected. Style must be
        // non-null on the first call, since parse asserts it. The cache is transient, so after
        // Java deserialization it is rebuilt from style.
        if (mStyle == null) mStyle = Style.parse(style)
        return mStyle!!
    }

    @field:Element(name = "orientation", required = false)
    var orientation: String? = null

    var rawHtml: String? = null

    @field:Element(name = "click-url", required = false)
    var clickUrl: String? = null

    @field:Element(name = "visual-url", required = false)
    var visualUrl: String? = null

    @field:Element(name = "width", required = false)
    var width = 0

    @field:Element(name = "height", required = false)
    var height = 0

    /**
     * This is a case-sensitive prefix test on the raw string, unlike the case-insensitive
     * Style.parse: "bannerSmall" is false here but parses to BANNER. It throws if style is null.
     */
    val isBanner: Boolean
        get() = style!!.startsWith("Banner")

    val isFull: Boolean
        get() = style!!.startsWith("Full")

    override fun toString(): String {
        return "VisualAd{" +
            ", clickUrl='" + clickUrl + '\'' +
            ", orientation='" + orientation + '\'' +
            ", style='" + style + '\'' +
            ", visualUrl='" + visualUrl + '\'' +
            ", width=" + width +
            ", height=" + height +
            '}'
    }

    @Suppress("DEPRECATION")
    fun toSegmentShortInfo(): SegmentShortInfo {
        // Passes the extras field as it stands, so it is null unless extras() ran first. The click
        // URL goes into the summary slot.
        return AdShortInfo(0, "", visualUrl, false, false, null, false, clickUrl, extras)
    }

    private var extras: VisualAdsExtra? = null

    fun extras(): VisualAdsExtra {
        if (extras == null) {
            extras = VisualAdsExtra(this)
        }
        return extras!!
    }

    class AdShortInfo(
        internalId: Long,
        title: String?,
        imageUrl: String?,
        hasAudio: Boolean,
        hasVideo: Boolean,
        category: String?,
        selected: Boolean,
        summary: String?,
        val extra: VisualAdsExtra?
    ) : SegmentShortInfo(
        internalId, title, imageUrl, hasAudio, hasVideo, emptySet(),
        category, selected, summary, null, null
    )

    companion object {
        private const val serialVersionUID = 563019479088462724L
        /**
         * These names feed Style.parse: "FullXLarge" yields FULL and XLARGE, while "RSSThumbnail"
         * has neither prefix and yields UNKNOWN for both.
         */
        const val STYLE_BANNER_SMALL = "BannerSmall"
        const val STYLE_BANNER_MEDIUM = "BannerMedium"
        const val STYLE_BANNER_LARGE = "BannerLarge"
        const val STYLE_BANNER_XLARGE = "BannerXLarge"
        const val STYLE_FULL_SMALL = "FullSmall"
        const val STYLE_FULL_MEDIUM = "FullMedium"
        const val STYLE_FULL_LARGE = "FullLarge"
        const val STYLE_FULL_XLARGE = "FullXLarge"
        const val STYLE_RSS_THUMBNAIL = "RSSThumbnail"
    }

    /**
     * New Ad style definition
     */
    class Style(
        @JvmField val type: Type,
        val size: Size,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            other as Style
            return type == other.type && size == other.size
        }

        override fun hashCode(): Int {
            return Objects.hash(type, size)
        }

        companion object {
            fun parse(style: String?): Style {
                // Upper-casing first lets the captured groups compare directly to enum names.
                // find() matches anywhere and the size has no end anchor, so "FullSmaller" gives
                // FULL and SMALL. The fallback .* captures any other tail: "BannerHuge" gives
                // BANNER with size UNKNOWN, and plain "Banner" captures an empty size, also
                // UNKNOWN.
                val s = style!!.uppercase(Locale.ROOT)
                val m = Pattern.compile("(full|banner)(small|medium|large|xlarge|.*)", Pattern.CASE_INSENSITIVE).matcher(s)
                return if (m.find()) {
                    val type = m.group(1)
                    val size = m.group(2)
                    Style(
                        Stream.of(*Type.entries.toTypedArray()).filter { x: Type -> x.name == type }.findFirst().orElse(Type.UNKNOWN)!!,
                        Stream.of(*Size.entries.toTypedArray()).filter { x: Size -> x.name == size }.findFirst().orElse(Size.UNKNOWN)!!,
                    )
                } else Style(Type.UNKNOWN, Size.UNKNOWN)
            }
        }
    }

    enum class Size {
        SMALL,
        MEDIUM,
        LARGE,
        XLARGE,
        UNKNOWN;

        companion object {
            /**
             * The match is case-insensitive. When valueOf fails on an unknown name, the failure is
             * caught and mapped to UNKNOWN, so "medium" gives MEDIUM and "huge" gives UNKNOWN.
             */
            fun parse(str: String): Size {
                return Exceptional.of { valueOf(str.uppercase(Locale.ROOT)) }
                    .getOrElse(UNKNOWN)!!
            }
        }
    }

    enum class Type {
        FULL,
        BANNER,
        UNKNOWN
    }
}
