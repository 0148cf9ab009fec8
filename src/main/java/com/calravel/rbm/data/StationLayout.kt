/*
 * StationLayout holds one station layout entry read from XML through Simple XML field annotations.
 * Because the root is non-strict and every element is optional, unknown elements are skipped and
 * missing ones leave the field's initial value in place. The raw pbsChannelIds string feeds two
 * derived views: the text after its last '*' becomes a channel map, and the text before its first
 * '*' becomes the schedule key. Layouts sort by sortOrder, and the unannotated extras object is
 * created on first request.
 */
package com.calravel.rbm.data

import com.google.common.base.Strings
import com.calravel.rbm.data.extra.ExtrasService
import com.calravel.rbm.impl.DirectFeedTypeConverter
import com.calravel.rbm.impl.DisplayStyleConverter
import java.io.Serializable
import java.util.LinkedList
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import org.simpleframework.xml.convert.Convert

/**
 * Initial value for verticalCount, kept when the XML has no vertical-count element.
 */
private const val DEFAULT_VERTICAL_COUNT = 1

/**
 * Represents a single station layout declaration
 */
@Root(strict = false)
class StationLayout : Comparable<StationLayout>, Serializable {
    /**
     * Stays 0 when the selection-quantity element is absent.
     */
    @field:Element(name = "selection-quantity", required = false)
    var selectionQuantity = 0

    /**
     * @return Returns the id.
     */
    @field:Element(name = "station-layout-id", required = false)
    var id: Int? = null

    /**
     * @return Returns the selections.
     */
    @field:Element(name = "selection", required = false)
    var selection: String? = null

    /**
     * @return Returns the screenSize.
     */
    @field:Element(name = "screen-size", required = false)
    var screenSize: String? = null

    /**
     * @return Returns the orientation.
     */
    // landscape or portrait
    @field:Element(name = "orientation", required = false)
    var orientation: String? = null

    /**
     * @return Returns the type.
     */
    @field:Element(name = "layout-type", required = false)
    var layoutType: String? = null

    /**
     * @return Returns whether the header section title is to be displayed.
     */
    @field:Element(name = "display-title", required = false)
    var shouldDisplayTitle = true

    @field:Element(name = "category-name", required = false)
    var isShowCategoryName = false

    @field:Element(name = "vertical-count", required = false)
    var verticalCount = DEFAULT_VERTICAL_COUNT

    /**
     * @return Returns the pbs channel ids
     */
    @field:Element(name = "pbs-channel-ids", required = false)
    var pbsChannelIds: String? = null
        get() = field

    /**
     * @return Returns the header title.
     */
    @field:Element(name = "header-title", required = false)
    var headerTitle: String? = null

    /**
     * Starts as an empty LinkedList, so a layout without element-overlays still exposes an empty
     * list.
     */
    @field:ElementList(entry = "element-overlay", name = "element-overlays", required = false, type = ElementOverlay::class)
    var elementOverlays: List<ElementOverlay> = LinkedList()

    /**
     * @return Returns the direct feed type.
     */
    @field:Element(name = "direct-feed-type", required = false)
    @field:Convert(DirectFeedTypeConverter::class)
    var directFeedType: DirectFeedType? = null

    /**
     * @return Returns the feed URL.
     */
    @field:Element(name = "feed-url", required = false)
    var feedUrl: String? = null

    /**
     * @return Returns the direct feed URL.
     */
    @field:Element(name = "direct-feed-url", required = false)
    var directFeedUrl: String? = null

    /**
     * @return Returns the authenticate mode.
     */
    @field:Element(name = "authenticate-mode", required = false)
    var authenticateMode: AuthenticateMode? = null

    @field:Element(name = "text-overlay-position", required = false)
    var textOverlayPosition: String? = null
        get() = field

    /**
     * Whether the layout is set to fit the display width
     */
    @field:Element(name = "fit-width", required = false)
    var isFitWidth = false

    /**
     * @return the display style
     */
    @field:Element(name = "display-style", required = false)
    @field:Convert(DisplayStyleConverter::class)
    var displayStyle: DisplayStyle = DisplayStyle(null)

    /**
     * Stays 0 when autoscroll-delay is absent.
     */
    @field:Element(name = "autoscroll-delay", required = false)
    var autoscrollDelay = 0
        get() = field

    /**
     * The only value compareTo looks at.
     */
    @field:Element(name = "station-layout-sort-order", required = false)
    var sortOrder = 0

    /**
     * This field and the Int? fields below stay null when their elements are absent, unlike
     * selectionQuantity and autoscrollDelay, which default to 0.
     */
    @field:Element(name = "section-height", required = false)
    var sectionHeight: Int? = null

    @field:Element(name = "section-width", required = false)
    var sectionWidth: Int? = null

    @field:Element(name = "underwriting-id", required = false)
    var underwritingId: Int? = null

    @field:Element(name = "underwriting-ad-frequency", required = false)
    var underwritingAdFrequency: Int? = null

    @field:Element(name = "underwriting-ad-initial", required = false)
    var underwritingAdInitial: Int? = null

    /**
     * Has no Simple XML annotation, so it is not filled from XML; getExtras creates it.
     */
    private var extras: ExtrasService.StationLayoutExtras? = null

    /**
     * Never returns null: the first call creates the extras and later calls return that same
     * instance.
     */
    fun getExtras(): ExtrasService.StationLayoutExtras {
        if (extras == null) {
            extras = ExtrasService.StationLayoutExtras()
        }
        return extras!!
    }

    /** Get the PBS channel IDs and their corresponding instances  */
    val parsedPbsChannelIds: Map<String, String> by lazy {
        // Computed once on first access, so later changes to pbsChannelIds do not reach it.
        // Example: "KEY*A:1, B:2" has its last '*' at index 3, leaving "A:1, B:2". Splitting on
        // commas and then on the first colon gives {A=1, B=2}. With no '*', lastIndexOf gives -1,
        // and -1 + 1 = 0 keeps the whole string. A null string yields an empty map. On duplicate
        // keys, toMap keeps the later value.
        pbsChannelIds
            ?.substring(pbsChannelIds!!.lastIndexOf('*') + 1)
            ?.split(',')
            ?.map { channelInfo ->
                val bits = channelInfo.trim().split(':', limit = 2)

                // With limit = 2, "A:1:2" becomes A to "1:2". An entry with no colon has one part,
                // so it maps to itself, as "C" to "C".
                bits.first().trim() to bits.last().trim()
            }
            ?.toMap()
            .orEmpty()
    }

    /**
     * Takes the key of the first entry in string order. It throws NoSuchElementException when the
     * map is empty, as it is when pbsChannelIds is null.
     */
    val firstParsedPbsChannelId: String
        get() = parsedPbsChannelIds.keys.first()

    /**
     * Layouts with equal sortOrder compare as 0 whatever their other fields hold.
     */
    override fun compareTo(other: StationLayout): Int {
        return this.sortOrder.compareTo(other.sortOrder)
    }

    /**
     * True only when layoutType is "PBS Schedule" and the display style is medGridSchedule or
     * largeGridSchedule, all ignoring case. A null layoutType or style value gives false.
     */
    val isGridSchedule: Boolean
        get() = "PBS Schedule".equals(layoutType, ignoreCase = true) && ("medGridSchedule".equals(
            displayStyle.value, ignoreCase = true
        ) || "largeGridSchedule".equals(displayStyle.value, ignoreCase = true))

    /**
     * Needs a "News" layout type (ignoring case) and the isForNewsRiver flag on the size that
     * StationLayoutDisplayStyle.parse returns for the style value.
     */
    val isNewsRiver: Boolean
        get() = "News".equals(layoutType, ignoreCase = true) && StationLayoutDisplayStyle.parse(displayStyle.value).size
            .isForNewsRiver

    enum class AuthenticateMode {
        displayAuthenticated, displayUnAuthenticated;
    }

    val pbsScheduleKey: String?
        get() {
            // A null, empty or whitespace-only string gives null.
            val pbsIds = Strings.nullToEmpty(pbsChannelIds)
            if (pbsIds.trim().isEmpty()) {
                return null
            }
            var pbsScheduleKey = pbsChannelIds
            val asteriskIdx = pbsScheduleKey!!.indexOf('*')
            // Example: "WXYZ*A:1" has its first '*' at index 4 and gives "WXYZ". With no '*', or
            // with '*' at index 0, the whole untrimmed string is returned, leading '*' included.
            if (asteriskIdx >= 1) {
                pbsScheduleKey = pbsScheduleKey.substring(0, asteriskIdx)
            }
            return pbsScheduleKey
        }

    companion object {
        private const val TAG = "StationLayout"

        /**
         * Values expected in layoutType. isGridSchedule and isNewsRiver compare against the same
         * text for PBS Schedule and News.
         */
        const val STATION_LAYOUT_TYPE_PLAYLIST = "Playlist"
        const val STATION_LAYOUT_TYPE_NEWS = "News"
        const val STATION_LAYOUT_TYPE_SCHEDULE = "Schedule"
        const val STATION_LAYOUT_TYPE_UNDERWRITING = "Underwriting"
        const val STATION_LAYOUT_TYPE_FAVORITE = "Favorite"
        const val STATION_LAYOUT_TYPE_PBS_SCHEDULE = "PBS Schedule"
        const val STATION_LAYOUT_TYPE_RSS = "RSS"
        const val STATION_LAYOUT_TYPE_HTML = "HTML"
        /**
         * Values expected in orientation.
         */
        const val ORIENTATION_LANDSCAPE = "Landscape"
        const val ORIENTATION_PORTRAIT = "Portrait"
        /**
         * Display style names. The two grid schedule names here are the ones isGridSchedule
         * checks.
         */
        const val DISPLAY_STYLE_SMALL_4x3 = "small4x3"
        const val DISPLAY_STYLE_SMALL_16x9 = "small16x9"
        const val DISPLAY_STYLE_SMALL_FIT_WIDTH = "smallFitWidth"
        const val DISPLAY_STYLE_SMALL_PLAYLIST = "smallPlaylist"
        const val DISPLAY_STYLE_SMALL_RECT = "smallRect"
        const val DISPLAY_STYLE_SMALL_BOX = "smallBox"
        const val DISPLAY_STYLE_MEDIUM_4x3 = "med4x3"
        const val DISPLAY_STYLE_MEDIUM_16x9 = "med16x9"
        const val DISPLAY_STYLE_MEDIUM_FIT_WIDTH = "medFitWidth"
        const val DISPLAY_STYLE_MEDIUM_PLAYLIST = "medPlaylist"
        const val DISPLAY_STYLE_MEDIUM_RECT = "medRect"
        const val DISPLAY_STYLE_MEDIUM_BOX = "medBox"
        const val DISPLAY_STYLE_LARGE_4x3 = "large4x3"
        const val DISPLAY_STYLE_LARGE_VISUAL_SCHEDULE = "largeVisualSchedule"
        const val DISPLAY_STYLE_LARGE_GRID_SCHEDULE = "largeGridSchedule"
        const val DISPLAY_STYLE_LARGE_16x9 = "large16x9"
        const val DISPLAY_STYLE_LARGE_FIT_WIDTH = "largeFitWidth"
        const val DISPLAY_STYLE_LARGE_PLAYLIST = "largePlaylist"
        const val DISPLAY_STYLE_CENTERED_PLAYLIST = "centeredPlaylist"
        const val DISPLAY_STYLE_LARGE_RECT = "largeRect"
        const val DISPLAY_STYLE_LARGE_BOX = "largeBox"
        const val DISPLAY_STYLE_MEDIUM_VISUAL_SCHEDULE = "medVisualSchedule"
        const val DISPLAY_STYLE_MEDIUM_GRID_SCHEDULE = "medGridSchedule"
        /**
         * Values expected in textOverlayPosition.
         */
        const val TEXT_OVERLAY_POSITION_TOP = "Top"
        const val TEXT_OVERLAY_POSITION_BOTTOM = "Bottom"
        const val TEXT_OVERLAY_POSITION_LEFT = "Left"
        const val TEXT_OVERLAY_POSITION_RIGHT = "Right"
        const val TEXT_OVERLAY_POSITION_BELOW = "Below"
        const val TEXT_OVERLAY_POSITION_NONE = "None"
        /**
         * Serialization version for this Serializable class.
         */
        private const val serialVersionUID = -7888478034800721047L
    }

    /**
     * directFeedType values are produced by DirectFeedTypeConverter.
     */
    enum class DirectFeedType {
        floridaChannelSchedule, youTubeAPI
    }
}
