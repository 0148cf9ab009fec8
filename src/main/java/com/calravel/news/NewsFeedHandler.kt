/*
 * Parses an RSS or Atom feed as a SAX handler, turning each item or entry (with media, itunes,
 * nprml and radiobookmark extension elements) into a Segment that is passed to the Listener as
 * soon as it closes. startElement clears the text buffer, pushes the tag and reads attribute-borne
 * data such as image, media and link URLs. characters collects element text, and endElement copies
 * that text into the open segment or its per-item state. At item end, finalizeSegmentBuilding
 * merges descriptions, images, categories and the selection flag. Elements outside any item fill
 * feed-level display features and filter criteria, and a BreakParsingException stops the parse at
 * the item limit.
 */
package com.calravel.news

import android.util.Log
import androidx.core.text.HtmlCompat
import com.annimon.stream.Stream
import com.annimon.stream.function.Supplier
import com.google.common.base.Strings
import com.google.common.net.MediaType
import com.calravel.common.vimeo.Vimeo
import com.calravel.commons.extension.kotlin.isNeitherNullNorEmpty
import com.calravel.commons.lang.LangUtils
import com.calravel.commons.mediatypes.parseMediaType
import com.calravel.commons.stream.annimon.Suppliers
import com.calravel.player.util.Youtube
import com.calravel.pma.feature.main.view.createVideoBlock
import com.calravel.rbm.data.DisplayFeature
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Segment
import com.calravel.rbm.impl.DisplayMethodConverter
import java.io.IOException
import java.net.URLConnection
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.util.Date
import java.util.Locale
import java.util.Stack
import java.util.regex.Pattern
import org.json.JSONException
import org.xml.sax.Attributes
import org.xml.sax.SAXException
import org.xml.sax.helpers.DefaultHandler

private const val TAG				= "NewsFeedHandler"
/**
 * Names for the two values that feedType takes; the handler itself assigns and compares the
 * literals 0 and 1.
 */
private const val FEED_TYPE_RSS   = 0
private const val FEED_TYPE_ATOM  = 1

/**
 * maxSegmentsNumber of 0 means no item limit; selection and selectionQuantity only affect each
 * segment's isSelected flag through checkSelection.
 */
class NewsFeedHandler(
    private val feedUrl: String,
    private val selection: String?,
    private val selectionQuantity: Int,
    private val maxSegmentsNumber: Int,
    private val listener: Listener
) :
    DefaultHandler() {
    /**
     * A plain substring test on the URL; it changes how link elements are read and enables the
     * YouTube thumbnail fallback for images.
     */
    private val isYoutubeFeed = feedUrl.contains("youtube.com")
    /**
     * Cleared on every startElement, so an element with children sees only the text read since its
     * last child opened, including that child's text.
     */
    private val currentValue = StringBuilder(1024)
    private val hacks = Hacks(feedUrl)
    /**
     * Starts at 0, so a document whose root is neither rss nor feed is handled with the RSS rules
     * for links, authors and dates.
     */
    private var feedType = 0
    /**
     * Null outside item or entry elements; endElement uses this to route text to the feed-level
     * collections instead of a segment.
     */
    private var currentSegment: Segment? = null
    /**
     * These per-item collections are replaced with fresh ones at each item start and handed to the
     * segment in finalizeSegmentBuilding.
     */
    private var segmentDisplayFeatures: HashSet<DisplayFeature>? = null
    private var segmentFilterCriteria: ArrayList<String>? = null
    private var segmentDescription: String? = null
    private var segmentShortDescription: String? = null
    private var nprmlFulltext: String? = null
    /**
     * Area (width times height) of the image currently chosen for the segment; set to
     * Integer.MAX_VALUE once a primary image is taken.
     */
    private var currentMaxImageSquare = 0
    /**
     * Counts items already passed to the listener; compared with maxSegmentsNumber when the next
     * item opens.
     */
    private var parsedCount = 0
    /**
     * Counts selected items so far; checkSelection compares it with selectionQuantity before the
     * current item is added.
     */
    private var selectedCount = 0
    private var mediaContentPlayer: String? = null
    /**
     * Open element names, used by parentTag to look at the enclosing element.
     */
    private val tagStack = Stack<String>()
    /**
     * The converter is built on first use only, when a radiobookmark:selectdisplaymethod element
     * is closed.
     */
    private val displayMethodConverter: Supplier<DisplayMethodConverter> = Suppliers.memoize {
        DisplayMethodConverter()
    }
    /**
     * Filled only from elements closed outside any item; readable by the caller after parsing, and
     * insertion order is kept.
     */
    val feedDisplayFeatures: MutableSet<DisplayFeature> = LinkedHashSet()
    val feedFilterCriteria: MutableList<String> = ArrayList()
    /**
     * Category texts of the current item; merged with parent titles into the segment's categories
     * at item end.
     */
    private var categories: MutableSet<String> = HashSet(10)
    /**
     * Holds an nprml:parent from its start tag until its end tag builds it into currentParents,
     * which stays null until the item's first parent.
     */
    private var currentParentBuilder: ParentBuilder? = null
    private var currentParents: MutableList<Parent>? = null

    /**
     * Called synchronously from endElement, once per item, after the segment is fully built.
     */
    fun interface Listener {
        fun onSegmentParsed(segment: Segment)
    }

    @Throws(BreakParsingException::class)
    override fun startElement(uri: String, localName: String, qName: String, attrs: Attributes) {
        // Each element starts with an empty buffer, so text from earlier siblings does not leak
        // into this element's value.
        currentValue.setLength(0)
        tagStack.push(qName)
        // The match uses the lowercased qualified name, so prefixes such as media: or nprml: are
        // part of the key.
        val localNameLower = qName.lowercase(Locale.ROOT)
        when (localNameLower) {
            "rss" -> feedType = 0
            "feed" -> feedType = 1
            "media:thumbnail",
            "nprml:image",
            "image",
            "featured-image" -> if (currentSegment != null) {
                // Every image-type element inside an item competes through updateSegmentImageUrl,
                // where a primary type or a larger area wins.
                obtainUrl(attrs)?.let { url ->
                    updateSegmentImageUrl(attrs, url)
                }
            }
            "itunes:image" -> if (currentSegment != null && currentSegment!!.imageUrl.isNullOrEmpty()) {
                // itunes:image only fills a missing image and never replaces one already found.
                obtainUrl(attrs)?.let { url ->
                    updateSegmentImageUrl(attrs, url)
                }
            }
            "media:content" -> if (currentSegment != null) {
                // setupMediaContent decides from the MIME type whether the URL is an image, audio
                // or video.
                setupMediaContent(obtainUrl(attrs), qName, attrs)
            }
            "enclosure" -> if (currentSegment != null) {
                setupMediaContent(obtainUrl(attrs), qName, attrs)
            }
            "nprml:parent" -> {
                val build = ParentBuilder()
                build.type = attrs.getValue("type")
                // A missing or non-numeric id attribute throws here and ends the parse.
                build.id = attrs.getValue("id").trim().toLong()
                currentParentBuilder = build
            }
            "item",
            "entry" -> {
                // With a limit of 5, the sixth item start throws after five segments have reached
                // the listener; a limit of 0 never throws.
                if (maxSegmentsNumber != 0 && parsedCount >= maxSegmentsNumber) {
                    throw BreakParsingException()
                }
                currentSegment = Segment().apply {
                    feedUrl = this@NewsFeedHandler.feedUrl
                }
                segmentFilterCriteria = ArrayList()
                segmentDisplayFeatures = HashSet()
                // Per-item state is reset here so values from the previous item cannot carry over.
                mediaContentPlayer = ""
                segmentDescription = ""
                segmentShortDescription = ""
                nprmlFulltext = null
                currentMaxImageSquare = 0
                currentParents = null
                categories = HashSet()
            }
            "link" -> if (currentSegment != null) {
                // In YouTube feeds the alternate link's href is the watch URL of the video.
                if (isYoutubeFeed && "alternate".equals(attrs.getValue("rel"), ignoreCase = true)) {
                    currentSegment!!.videoUrl = attrs.getValue("href")
                } else if (feedType == 1) {
                    val url = obtainUrl(attrs)
                    if ("enclosure".equals(attrs.getValue("rel"), ignoreCase = true)) {
                        setupMediaContent(url, qName, attrs)
                    } else {
                        val rel = attrs.getValue("rel")
                        if (currentSegment!!.url == null || rel == null || "alternate".equals(rel, ignoreCase = true)) {
                            currentSegment!!.url = url
                        }
                    }
                }
            }
            "media:player" -> if (currentSegment != null && currentSegment!!.videoUrl == null) {
                // media:player fills videoUrl only when the segment has neither a video nor an
                // audio URL yet.
                if (currentSegment!!.audioUrl == null) {
                    currentSegment!!.videoUrl = obtainUrl(attrs)
                }
            }
            else -> {
                // do nothing
            }
        }
        // Any element inside an item with type="category" is recorded on the stack as "category",
        // so a nested nprml:title detects it through parentTag. The endElement switch still uses
        // the real name.
        if (currentSegment != null && "category".equals(attrs.getValue("type"), ignoreCase = true)) {
            tagStack.pop()
            tagStack.push("category")
        }
    }

    /**
     * SAX may deliver one text node in several chunks, so each chunk is appended rather than
     * assigned.
     */
    override fun characters(chars: CharArray, start: Int, length: Int) {
        currentValue.append(chars, start, start + length - start)
    }

    override fun endElement(uri: String, localName: String, qName: String) {
        val localNameLower = qName.lowercase(Locale.ROOT)
        // Outside an item only feed-level display features and filter criteria are read; an
        // unknown display feature value is skipped.
        if (currentSegment == null) {
            if (localNameLower == "radiobookmark:displayfeature") {
                DisplayFeature.parseOrNull(currentValue.toString())?.let {
                    feedDisplayFeatures.add(it)
                }
            } else if (localNameLower == "radiobookmark:filtercriteria") {
                feedFilterCriteria.add(currentValue.toString())
            }
            return
        }
        when (localNameLower) {
            "title" -> currentSegment!!.title = currentValue.toString().trim()
            "item",
            "entry" -> {
                // The segment is completed before the listener sees it, and counters change only
                // afterwards, so checkSelection used the count from before this item.
                finalizeSegmentBuilding()
                listener.onSegmentParsed(currentSegment!!)
                parsedCount += 1
                if (currentSegment!!.isSelected) {
                    selectedCount += 1
                }
            }
            "link" -> if (!isYoutubeFeed && feedType != 1) {
                val value = currentValue.toString()
                currentSegment!!.url = value
                // && binds tighter than ||, so the match is youtu.be anywhere, or both youtube and
                // watch.
                if (value.contains("youtu.be") || value.contains("youtube") && value.contains("watch")) {
                    currentSegment!!.videoUrl = value
                }
            }
            "radiobookmark:segmentid" -> currentSegment!!.id = parseInt(currentValue.toString())
            "guid" -> currentSegment!!.guid = currentValue.toString()
            "radiobookmark:programid" -> currentValue.toString().toIntOrNull()?.let { id ->
                currentSegment!!.program = Program(id)
            }
            "radiobookmark:pbsmmshowid" -> currentSegment!!.pbsMmShowId =
                Strings.emptyToNull(currentValue.toString())
            "radiobookmark:pbsmmassetid" -> currentSegment!!.pbsMmAssetId =
                Strings.emptyToNull(currentValue.toString())
            "vimeoid" -> currentSegment!!.videoUrl =
                Vimeo.makeVimeoPlayerUrl(currentValue.toString())
            "radiobookmark:starttime" -> try {
                // A malformed start time is logged and leaves startDate unchanged.
                currentSegment!!.startDate = ZonedDateTime.parse(currentValue.toString())
            } catch (e: RuntimeException) {
                Log.w("NewsFeedHandler", "radiobookmark:starttime - parsing error", e)
            }
            "pubdate",
            "updated" -> {
                val date = currentValue.toString()
                // pubDate and updated both write airDate, so the last one in the item wins, and an
                // unparseable date overwrites an earlier value with null.
                currentSegment!!.airDate = parseDate(date)
            }
            "radiobookmark:endtime" -> try {
                currentSegment!!.endDate = ZonedDateTime.parse(currentValue.toString())
            } catch (e: RuntimeException) {
                Log.w("NewsFeedHandler", "radiobookmark:endtime - parsing error", e)
            }
            "content:encoded" -> segmentDescription = currentValue.toString()
            "summary",
            "description",
            "itunes:summary" -> segmentShortDescription = currentValue.toString()
            "content" -> segmentDescription = currentValue.toString()
            "nprml:fulltext" -> nprmlFulltext =
                cleanupNprHtml(currentValue.toString()).trimToNull()
            "radiobookmark:filtercriteria" -> segmentFilterCriteria!!.add(
                currentValue.toString()
            )
            "radiobookmark:displayfeature" -> DisplayFeature.parseOrNull(
                currentValue.toString()
            )?.also {
                segmentDisplayFeatures!!.add(it)
            }
            "radiobookmark:hideplayer" -> {
                // toBoolean yields true only for "true", ignoring case; any other text means
                // false.
                currentSegment!!.isHidePlayer = currentValue.toString().toBoolean()
            }
            "radiobookmark:selectdisplaymethod" -> currentSegment!!.displayMethod =
                displayMethodConverter.get().deserialize(currentValue.toString())
            "radiobookmark:selectnavigation" -> currentSegment!!.selectNavigation =
                currentValue.toString()
            "radiobookmark:ondemandsource" -> currentSegment!!.onDemandSource =
                currentValue.toString()
            "radiobookmark:displaystyle" -> currentSegment!!.displayStyle =
                currentValue.toString()
            "dc:creator",
            "creator",
            "nprml:name" -> currentSegment!!.addAuthor(currentValue.toString())
            "itunes:author" -> currentSegment!!.addAuthor(currentValue.toString())
            "category" -> {
                // Every category is kept in the set, but segment.category ends up holding the last
                // one seen.
                val category = currentValue.toString()
                categories.add(category)
                currentSegment!!.category = category
            }
            "nprml:parent" -> {
                if (currentParents == null) {
                    currentParents = ArrayList(3)
                }
                // Relies on the matching start tag having created currentParentBuilder.
                currentParents!!.add(currentParentBuilder!!.build())
                currentParentBuilder = null
            }
            "nprml:title" -> {
                // A title nested in a type="category" element names the segment's category; the
                // same text also titles any open nprml:parent.
                if (parentTag() == "category") {
                    currentSegment!!.category = currentValue.toString()
                }
                currentParentBuilder?.title = currentValue.toString()
            }
            else -> {
                // Fallback for other names: non-empty text in elements whose name contains
                // "thumbnail" fills a missing image. Author text is added from author in RSS or
                // from name under author in Atom.
                val value = currentValue.toString()
                if (LangUtils.isNotEmpty(value)) {
                    if (localNameLower.contains("thumbnail")) {
                        if (currentSegment!!.imageUrl == null) {
                            currentSegment!!.imageUrl = value
                        }
                    } else if (localNameLower == "author" && feedType == 0
                        || localNameLower == "name" && feedType == 1 && parentTag() == "author"
                    ) {
                        currentSegment!!.addAuthor(value)
                    }
                }
            }
        }
        // Removes the name pushed when this element opened inside an item, so parentTag again sees
        // the enclosing element.
        tagStack.pop()
    }

    /**
     * Looks at url, then href, then src, and encodes spaces, so "a b.jpg" becomes "a%20b.jpg";
     * returns null when none is present.
     */
    private fun obtainUrl(attributes: Attributes): String? {
        var result: String? = attributes.getValue("url")
        if (result == null) result = attributes.getValue("href")
        if (result == null) result = attributes.getValue("src")
        if (result != null) result = result.replace(" ", "%20")
        return result
    }

    /**
     * In endElement the top of the stack is the closing element, so the entry below it is its
     * parent; at least two entries are required.
     */
    private fun parentTag(): String {
        return tagStack.elementAt(tagStack.size - 2)
    }

    /**
     * Description priority is nprml full text, then full content, then short description. An item
     * with only description "Hi" therefore gets "Hi" as its full description, and its short
     * description stays "Hi".
     */
    private fun finalizeSegmentBuilding() {
        currentSegment!!.isNewsFeed = true
        var finalDescription: String?
        prepareVideoUrl(currentSegment!!, mediaContentPlayer)
        // Values that render to no visible text, such as "<p></p>", become an empty string here.
        segmentShortDescription = segmentShortDescription.trimToNull() ?: ""
        finalDescription = nprmlFulltext
        finalDescription = finalDescription ?: segmentDescription.trimToNull()
        finalDescription = finalDescription ?: segmentShortDescription
        segmentDescription = finalDescription
        // Never null at this point, because the short description was set to a non-null value
        // above.
        finalDescription = prepareDescription(finalDescription!!, currentSegment!!)
        segmentDescription = replaceAmpSymbols(finalDescription)
        // The image fallback runs after the description is rewritten, so it searches the final
        // HTML.
        currentSegment!!.imageUrl =
            legacy_getImageUrl(currentSegment!!, segmentDescription!!, isYoutubeFeed)
        currentSegment!!.segmentDescription = segmentDescription!!
        if (segmentShortDescription.isNullOrEmpty()) {
            // An empty short description is derived from the full one as plain text cut to 100
            // characters.
            segmentShortDescription = fullToShortDescription(segmentDescription!!)
        }
        currentSegment!!.shortDescription = segmentShortDescription!!
        // The item's own categories and its parent titles are stored together as one set.
        currentSegment!!.categories = (categories + currentParents.toCategories()).toMutableSet()
        currentSegment!!.isSelected = checkSelection()
        currentSegment!!.filterCriteria = segmentFilterCriteria!!
        currentSegment!!.displayFeatures = segmentDisplayFeatures!!
    }

    /**
     * Returns true only when selection is non-empty, the item has at least one category or parent
     * title, and the quota allows it. The quota allows any count when selectionQuantity is 0 or
     * less; otherwise selectedCount must be below it. One of the trimmed titles must also equal
     * selection exactly, with case mattering. Example: with quantity 2 and selection "News", only
     * the first two "News" items are selected.
     */
    private fun checkSelection(): Boolean {
        val list = Stream
            .concat(
                currentParents?.map { it.title }?.iterator() ?: emptyList<String>().iterator(),
                categories.iterator()
            )
            .map { obj -> obj.trim { it <= ' ' } }
            .toList()
        val hasSelection = list.isNotEmpty() && LangUtils.isNotEmpty(selection)
        val cantHoldMore = selectionQuantity <= 0
        val hasMoreRoom = selectionQuantity > 0 && selectedCount < selectionQuantity
        val hasQuantityRestrictions = cantHoldMore || hasMoreRoom
        return if (hasSelection && hasQuantityRestrictions) {
            list.contains(selection)
        } else {
            false
        }
    }

    private fun setupMediaContent(url: String?, qName: String, attributes: Attributes) {
        var effectiveMimeType = attributes.getValue("type")
        if (effectiveMimeType == null) {
            effectiveMimeType = attributes.getValue("medium")
            effectiveMimeType = if (effectiveMimeType == "video") "video/*" else effectiveMimeType
        }
        // the type is guessed from the url only when no type is given
        val mediaType = parseMediaType(
            if (effectiveMimeType.isNeitherNullNorEmpty() || !url.isNeitherNullNorEmpty()) {
                effectiveMimeType
            } else {
                URLConnection.guessContentTypeFromName(url)
            }
        )
        // An unknown type still makes media:content a candidate image; for enclosures and links
        // the URL is only logged.
        if (mediaType == null) {
            if (qName == "media:content") {
                updateSegmentImageUrl(attributes, url)
            } else {
                Log.e(
                    "NewsFeedHandler",
                    "Can't guess mime-type for type=[" + effectiveMimeType
                        + "]; and url=[" + url + "]"
                )
            }
        } else if (mediaType.`is`(MediaType.ANY_IMAGE_TYPE)) {
            updateSegmentImageUrl(attributes, url)
        } else if (mediaType.`is`(MediaType.ANY_AUDIO_TYPE)) {
            // Audio and video keep the first URL found; later media of the same kind is ignored.
            if (LangUtils.isEmpty(currentSegment!!.audioUrl)) {
                currentSegment!!.audioUrl = url
            }
        } else if (mediaType.`is`(MediaType.ANY_VIDEO_TYPE)) {
            if (LangUtils.isEmpty(currentSegment!!.videoUrl)) {
                currentSegment!!.videoUrl = url
            }
        }
    }

    /**
     * A primary image always replaces the current one. Otherwise the area is width times height,
     * with a missing attribute counting as 0. Example: 100x100 (10000) followed by 640x480
     * (307200) is replaced; an equal area later also replaces; an unsized image (0) wins only
     * while the stored area is 0.
     */
    private fun updateSegmentImageUrl(attributes: Attributes, url: String?) {
        if ("primary".equals(attributes.getValue("type"), ignoreCase = true)) {
            currentSegment!!.imageUrl = url
            currentMaxImageSquare = Integer.MAX_VALUE
        } else {
            val newWidthValue = attributes.getValue("width")
            val newHeightValue = attributes.getValue("height")
            val newW = if (LangUtils.isEmpty(newWidthValue)) {
                0
            } else {
                LangUtils.intValue(LangUtils.parseIntegerQuietly(newWidthValue))
            }
            val newH = if (LangUtils.isEmpty(newHeightValue)) {
                0
            } else {
                LangUtils.intValue(LangUtils.parseIntegerQuietly(newHeightValue))
            }
            val newSquare = newW * newH
            if (currentSegment!!.imageUrl == null || currentMaxImageSquare <= newSquare) {
                currentSegment!!.imageUrl = url
                currentMaxImageSquare = newSquare
            }
        }
    }

    private fun prepareDescription(description: String, segment: Segment): String {
        var result = description
        // The FeedBurner flare block is cut off only when it does not start the description; an
        // index of 0 is left intact.
        if (hacks.feedBurnerDescription) {
            var httpDivIndex = result.indexOf("<div class=\"feedflare\">")
            if (httpDivIndex > 0) {
                result = result.substring(0, httpDivIndex)
            }
        }
        // The first pattern matches youtu.be or youtube.com links followed by an 11-character id,
        // except inside a tag attribute or before a closing a tag. The second matches an iframe
        // that embeds such a link. Both become video blocks. An exception keeps the result of the
        // last step that succeeded.
        try {
            if (result.isNotEmpty()) {
                result = replaceYoutube(
                    result,
                    "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w#;]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w#;]*"
                )
                result = replaceYoutube(
                    result,
                    "<iframe.*?https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*?[^\\w\\-\\s])([\\w\\-]{11}).*?(<\\/iframe>|\\/>)"
                )
            }
        } catch (ignored: Exception) {
        }
        // When the segment's own video is a Vimeo player URL, iframes with exactly that src are
        // removed from the description.
        if (Vimeo.isVimeoPlayerUrl(segment.videoUrl)) {
            val videoBlockPattern =
                "<iframe.*?src=\"" + Pattern.quote(segment.videoUrl.toString()) + "\".*?><\\/iframe>"
            result = result.replace(videoBlockPattern.toRegex(), "")
        }
        return result
    }

    private fun cleanupNprHtml(str: String): String {
        // Keeps the HTML from the storytext div onward; when that div is absent, indexOf gives -1,
        // which is raised to 0 so the whole string is kept.
        val idx = str.indexOf("<div id=\"storytext\"").coerceAtLeast(0)
        return str.substring(idx)
    }

    /**
     * Empty text gives null. RSS dates ending in "UT" get "C" added to read as UTC; Atom dates use
     * ISO offsets. Locale.US keeps English month and day names parseable on any device locale.
     */
    private fun parseDate(str: String): Date? {
        if (str.isEmpty()) return null
        return if (feedType == 0) {
            val fixed = if (str.endsWith("UT")) "${str}C" else str
            parseDateBest(fixed, "EEE, dd MMM yyyy HH:mm:ss Z", "EEEE, MMMM d, y")
        } else {
            parseDateBest(str, "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ssXXX")
        }
    }

    /**
     * Tries the formats in order and returns the first that parses; if none does, it logs a
     * warning and returns null.
     */
    private fun parseDateBest(str: String, vararg formats: String): Date? {
        for (fmt in formats) {
            try {
                return SimpleDateFormat(fmt, Locale.US).parse(str)
            } catch (ignored: ParseException) {
            }
        }
        Log.w("NewsFeedHandler", "Can't parse date string: $str")
        return null
    }

    /**
     * Trims before converting, so " 42 " gives 42; empty or blank text throws
     * NumberFormatException.
     */
    private fun parseInt(value: String): Int {
        if (value.isEmpty()) throw NumberFormatException("String is $value")
        return value.trim().toInt()
    }

    /**
     * The replacement passes through Matcher.replaceAll, so $1 in the video and thumbnail URLs
     * becomes the captured video id.
     */
    private fun replaceYoutube(html: String, regex: String): String {
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(html).replaceAll(
            createVideoBlock(
                "https://www.youtube.com/watch?v=$1",
                "https://img.youtube.com/vi/$1/mqdefault.jpg"
            )
        )
    }

    /**
     * Image priority: an image already set, then (for YouTube feeds) a thumbnail built from the
     * video id, then the first image src in the description, then a Vimeo thumbnail. If no YouTube
     * id is found, the lookup falls through to the later sources.
     */
    private fun legacy_getImageUrl(segment: Segment, description: String, isYouTubeFeedParser: Boolean): String? {
        var result = segment.imageUrl
        if (result != null) {
            return result
        } else {
            if (isYouTubeFeedParser) {
                val youtubeId = Youtube.findYoutubeId(segment.videoUrl)
                if (youtubeId != null) {
                    return "https://img.youtube.com/vi/$youtubeId/mqdefault.jpg"
                }
            }
        }
        result = searchImageInDescription(description)
        if (result == null) {
            result = searchForVimeoUri(segment)
        }
        return result
    }

    /**
     * Turns parent titles into a set; with no parents it returns an empty set.
     */
    private fun MutableList<Parent>?.toCategories(): Set<String> {
        if (this == null) {
            return emptySet()
        }
        return this.map { it.title }.toSet()
    }

    /**
     * The FeedBurner flag is derived from the feed URL alone and decides whether
     * prepareDescription cuts the flare block.
     */
    private class Hacks(feedUrl: String) {
        val feedBurnerDescription: Boolean = feedUrl.contains("feeds.feedburner.com")
    }

    /**
     * Thrown from startElement at the item limit, so the parse ends through the parser's normal
     * SAXException path.
     */
    class BreakParsingException : SAXException() {
        public companion object {
            private const val serialVersionUID = -1344157073029115788L
        }
    }

    companion object {
        private const val USE_HACK = true
        private const val SHORT_DESCRIPTION_LENGTH = 100
        /**
         * Group 2 is the attribute value up to the next quote.
         */
        private val REGEX_IMG_SRC: Pattern =
            Pattern.compile("(src=\"?'?)([^\"']*)(\"?'?)", Pattern.CASE_INSENSITIVE)
        /**
         * This matches an & that does not start a named or numeric entity. For example, "A & B"
         * becomes "A &amp; B", while "&#39;" and "&amp;" are left unchanged.
         */
        private val REGEX_UNESCAPED_AMP = Pattern.compile("&(?!(\\w*;)|(#(\\d{1,4}|x[\\da-fA-F]{1,4});))")
        /**
         * Returns the trimmed text only when it still shows visible text once rendered as HTML, so
         * "<br/>" gives null while " <b>x</b> " gives "<b>x</b>". It is also used for single
         * values such as NPR full text.
         */
        fun String?.trimToNull(): String? {
            if (this != null && this.trim().isNotEmpty()) {
                val desc: CharSequence = HtmlCompat.fromHtml(this.trim(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                if (desc.trim().isNotEmpty()) {
                    return this.trim()
                }
            }
            return null
        }

        /**
         * Renders the HTML to plain text and keeps the first length characters, so "<p>Hello
         * world</p>" with length 5 gives "Hello". YoutubeClient calls it with 256.
         */
        fun fullToShortDescription(s: String, length: Int = SHORT_DESCRIPTION_LENGTH): String {
            val shortDescription = HtmlCompat.fromHtml(s, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
            return shortDescription.take(length.coerceAtMost(shortDescription.length))
        }

        private fun searchImageInDescription(segmentDescription: String?): String? {
            Log.d("NewsFeedHandler", "searchImageInDescription() called")
            if (segmentDescription != null) {
                // Only the first src attribute is checked; a non-image first match gives null even
                // if later images exist.
                val matcher = REGEX_IMG_SRC.matcher(segmentDescription)
                if (matcher.find()) {
                    val src = matcher.group(2)
                    val srcLowerCase = src!!.lowercase(Locale.ROOT)
                    // The extension may appear anywhere in the lowercased URL, so "photo.JPG?w=1"
                    // is accepted.
                    if (srcLowerCase.contains(".png")
                        || srcLowerCase.contains(".jpg")
                        || srcLowerCase.contains(".jpeg")
                        || srcLowerCase.contains(".gif")
                    ) {
                        Log.d("NewsFeedHandler", "searchImageInDescription() found & returned: $src")
                        return src
                    }
                }
            }
            return null
        }

        /**
         * Returns null when the video URL has no Vimeo id or the thumbnail lookup fails with an
         * I/O or JSON error, which is printed.
         */
        private fun searchForVimeoUri(segment: Segment): String? {
            val videoId = Vimeo.parseVideoId(segment.videoUrl)
            if (videoId != null) {
                try {
                    return Vimeo.fetchThumbnailUrl(videoId)
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return null
        }

        /**
         * Copies mediaContentPlayer into videoUrl only when it starts with the Vimeo player
         * prefix.
         */
        private fun prepareVideoUrl(segment: Segment, mediaContentPlayer: String?) {
            if (mediaContentPlayer != null) {
                val youTubeEmbedPrefix = "https://player.vimeo.com/video/"
                if (mediaContentPlayer.startsWith(youTubeEmbedPrefix)) {
                    segment.videoUrl = mediaContentPlayer
                }
            }
        }

        /**
         * Runs on the final description, so every bare & ends up as an entity before the HTML is
         * stored.
         */
        private fun replaceAmpSymbols(descHtml: String): String {
            return REGEX_UNESCAPED_AMP.matcher(descHtml).replaceAll("&amp;")
        }
    }
}
