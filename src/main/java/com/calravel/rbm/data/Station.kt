/*
 * Maps one station XML element onto a mutable model using Simple XML field annotations. Every
 * element is optional, so a missing element leaves the field at its declared default, and strict =
 * false lets unmapped elements pass. Nested lists such as streams, underwritings and layouts come
 * from their own annotated types. Computed getters build display and lookup values from the parsed
 * fields: a fallback name, a default stream, channel order, delay in milliseconds and layout
 * searches. Equality and hashing use only the id, natural ordering uses the name, and a nested
 * comparator sorts by display name.
 */
package com.calravel.rbm.data

import com.calravel.rbm.PushNotificationTopic
import com.calravel.rbm.RbmApi
import com.calravel.rbm.impl.IntegerPairParser
import com.calravel.rbm.impl.NpDataFormatConverter
import com.calravel.rbm.impl.StationOrderConverter
import java.io.Serializable
import java.util.concurrent.TimeUnit
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import org.simpleframework.xml.convert.Convert

@Root(name = "station", strict = false)
class Station : Serializable, Comparable<Station> {

    @field:Element(name = "id", required = false)
    var id = 0

    @field:Element(name = "friendly-name", required = false)
    var name = ""
        get() {
            if (field.isEmpty()) {
                field = "$callsign $frequency $band"
            }
            return field
        }

    @field:Element(name = "station-format", required = false)
    var format: String? = null

    @field:Element(name = "schedule-live-source", required = false)
    var scheduleLiveSource = "None"
        internal set

    @field:Element(name = "schedule-key", required = false)
    var scheduleKey: String? = null

    @field:Element(name = "news-feeds-segments-to-display", required = false)
    var newsFeedsSegmentsToDisplay = 0

    //in minutes.
    @field:Element(name = "refresh-underwriting-delay", required = false)
    var refreshUnderwritingDelay: Int? = null

    @field:Element(name = "station-group-order", required = false)
    @field:Convert(StationOrderConverter::class)
    var stationGroupOrder: Int? = null

    /**
     * This holds unparsed text; stationChannelOrder parses it on each read.
     */
    @field:Element(name = "station-channel-order", required = false)
    var rawStationChannelOrder: String? = null

    @field:Element(name = "replay-underwriting-delay", required = false)
    var replayUnderwritingDelay = 0

    @field:Element(name = "renewal-url", required = false)
    var renewalUrl: String? = null

    @field:Element(name = "live-schedule-url", required = false)
    var liveScheduleUrl: String? = null
        internal set

    @field:Element(name = "live-schedule-mapping", required = false)
    var liveScheduleMapping: String? = null
        internal set

    @field:Element(name = "display-live-stream-content", required = false)
    var isDisplayLiveStreamContent = false

    @field:Element(name = "display-live-stream-url", required = false)
    var displayLiveStreamUrl: String? = null

    @field:Element(name = "display-live-stream-mapping", required = false)
    var displayLiveStreamMapping: String? = null

    @field:Element(name = "display-live-stream-format", required = false)
    @field:Convert(NpDataFormatConverter::class)
    var displayLiveStreamFormat: NpDataFormat? = null

    @field:Element(name = "url", required = false)
    var url: String? = null

    @field:Element(name = "donation-phone", required = false)
    var donationPhone: String? = null

    @field:Element(name = "donation-sms", required = false)
    var smsDonationNumber: String? = null

    @field:Element(name = "donation-sms-text", required = false)
    var smsDonationText: String? = null

    @field:Element(name = "donation-sms-message", required = false)
    var smsDonationMessage: String? = null

    @field:Element(name = "local-content-program-id", required = false)
    var localContentProgramId: String? = null

    @field:Element(name = "display-name", required = false)
    var displayName: String? = null

    @field:Element(name = "callsign", required = false)
    var callsign: String? = null

    @field:Element(name = "frequency", required = false)
    var frequency: String? = null

    @field:Element(name = "band", required = false)
    var band: String? = null

    @field:Element(name = "station-group", required = false)
    var group: String? = null

    @field:Element(name = "city", required = false)
    var city: String? = null

    @field:Element(name = "state", required = false)
    var state: String? = null

    @field:Element(name = "zip", required = false)
    var zip: String? = null

    @field:Element(name = "tagline", required = false)
    var tagline: String? = null

    @field:Element(name = "time-zone", required = false)
    var timeZone: String? = null

    @field:Element(name = "time-zone-offset", required = false)
    var timeZoneOffset: Int? = null

    @field:Element(name = "logo-url", required = false)
    var logoUrl: String? = null

    @field:Element(name = "logo-chromecast-url", required = false)
    var logoChromecastUrl: String? = null

    @field:Element(name = "large-logo-url", required = false)
    var largeLogoUrl: String? = null

    @field:Element(name = "logo-header", required = false)
    var headerLogoUrl: String? = null

    @field:Element(name = "logo-header-active", required = false)
    var activeHeaderLogoUrl: String? = null

    @field:Element(name = "channel-logo", required = false)
    var channelLogo: String? = null

    @field:Element(name = "channel-active-logo", required = false)
    var channelActiveLogo: String? = null

    @field:Element(name = "channel-inactive-logo", required = false)
    var channelInactiveLogo: String? = null

    @field:Element(name = "feedback-phone", required = false)
    var feedbackPhone: String? = null

    @field:Element(name = "feedback-email", required = false)
    var feedbackEmail: String? = null

    @field:Element(name = "feedback-email-subject", required = false)
    var feedbackEmailSubject: String? = null

    @field:Element(name = "latitude", required = false)
    var latitude: Double? = null

    @field:Element(name = "longitude", required = false)
    var longitude: Double? = null

    @field:Element(name = "twitter-account", required = false)
    var twitterAccount: String? = null

    @field:Element(name = "facebook-account", required = false)
    var facebookAccount: String? = null

    @field:ElementList(name = "streams", required = false, type = Stream::class, entry = "stream")
    var streams: List<Stream> = ArrayList()

    @field:ElementList(name = "underwritings", required = false, type = Underwriting::class, entry = "underwriting")
    var underwritings: List<Underwriting> = ArrayList()

    @field:ElementList(name = "station-news-feeds", required = false, type = NewsFeed::class, entry = "station-news-feed")
    var newsFeeds: List<NewsFeed> = ArrayList()

    @field:ElementList(name = "station-layouts", required = false, type = StationLayout::class, entry = "station-layout")
    var stationLayouts: List<StationLayout> = ArrayList()

    //on-demand source
    @field:Element(name = "on-demand-source", required = false)
    var onDemandSource: String? = null

    @field:Element(name = "authenticated-live-content", required = false)
    var isAuthenticatedLiveContent = false

    @field:Element(name = "open-click-in-browser", required = false)
    var openClickInBrowser: Boolean = false

    @field:ElementList(name = "push-notification-topics", required = false, type = PushNotificationTopic::class, entry = "push-notification-topic")
    var pushNotificationTopics: List<PushNotificationTopic> = ArrayList()

    /**
     * This field has no XML annotation, so parsing never fills it and other code must set it.
     * While it is null, formattedDistance gives "null Mi".
     */
    var distance: Int? = null

    val fullLargeLogoUrl: String
        get() = RbmApi.config.baseUrl + largeLogoUrl

    // the stream flagged as default, otherwise the one with the highest bitrate
    val defaultStream: Stream?
        get() {
            // The first stream flagged as default returns at once, even if an earlier stream had a
            // higher bitrate. Otherwise a strictly greater bitrate is needed to replace the
            // current pick, so the first of equal bitrates wins: for example, 64, 128, 128 picks
            // the first 128. An empty list gives null.
            var maxStream: Stream? = null
            for (currentStream in streams) {
                if (currentStream.isDefaultStream) {
                    return currentStream
                } else if (maxStream == null || currentStream.bitrate!! > maxStream.bitrate!!) {
                    maxStream = currentStream
                }
            }
            return maxStream
        }

    override fun equals(other: Any?): Boolean {
        // Only the id is compared, so any two stations parsed without an id element both keep 0
        // and are equal. hashCode returns the same id to stay consistent with this.
        return this === other || other is Station && id == other.id
    }

    override fun hashCode(): Int {
        return id
    }

    fun isPbsOnDemand(): Boolean {
        // This matches either PBS value, including the deprecated one; a null onDemandSource gives
        // false.
        return ON_DEMAND_SOURCE_PBS == onDemandSource || ON_DEMAND_SOURCE_PBS_COVE == onDemandSource
    }

    fun hasAuthenticatedLiveContent(): Boolean {
        // Any layout with a non-null authenticateMode makes the result true, whatever the flag
        // below says.
        for (layout in stationLayouts) {
            if (layout.authenticateMode != null) {
                return true
            }
        }
        return isAuthenticatedLiveContent
    }

    val stationChannelOrder: List<Int>
        get() = if (rawStationChannelOrder == null) emptyList() else IntegerPairParser.parse(rawStationChannelOrder!!)

    val formattedDistance: String
        get() = "$distance$MILES_POSFIX"

    fun findUnderwritingById(id: Int): Underwriting? {
        for (underwriting in underwritings) {
            // The match is by text, so 42 matches "42" but not "042".
            if (underwriting.underwritingId == id.toString()) {
                return underwriting
            }
        }
        return null
    }

    override fun toString(): String {
        // This reads the name getter, so it can trigger the fallback name and store it.
        return name + " " + id
    }

    override fun compareTo(other: Station): Int {
        // Ordering uses the fallback-aware name while equality uses the id, so two stations with
        // the same name and different ids compare as 0 yet are not equal.
        return name.compareTo(other.name)
    }

    val refreshUnderwritingDelayMillis: Long
        get() = TimeUnit.MINUTES.toMillis(if (refreshUnderwritingDelay == null) 0 else refreshUnderwritingDelay!!.toLong())

    fun containsNewsRiver(): Boolean {
        // This is true when at least one layout reports itself as a news river; an empty layout
        // list gives false.
        return stationLayouts.any(StationLayout::isNewsRiver)
    }

    fun containsGridSchedule(): Boolean {
        return stationLayouts.any(StationLayout::isGridSchedule)
    }

    fun findNewsRiver(): StationLayout? {
        // This returns the first matching layout in list order, or null when none matches.
        return stationLayouts.firstOrNull(StationLayout::isNewsRiver)
    }

    fun findGridSchedule(): StationLayout? {
        return stationLayouts.firstOrNull(StationLayout::isGridSchedule)
    }

    class ByDisplayNameComparator : Comparator<Station> {
        override fun compare(lhs: Station, rhs: Station): Int {
            // compareValues orders a null displayName before any non-null one, and two nulls
            // compare as equal.
            return compareValues(lhs.displayName, rhs.displayName)
        }
    }

    companion object {

        private val TAG = Station::class.java.simpleName

        const val MUSIC_FORMAT = "music"
        const val NEWS_FORMAT = "news"
        private const val MILES_POSFIX = " Mi"
        const val FORMAT_FIELD_NAME = "format"

        const val UNKNOWN_ID = -1


        /**
         * Values compared against scheduleLiveSource; its field default is the same text as
         * SCHEDULE_SOURCE_NONE.
         */
        const val SCHEDULE_SOURCE_NONE = "None"

        const val SCHEDULE_SOURCE_RBM = "RBMSchedule"

        const val SCHEDULE_SOURCE_PBS = "PBSSchedule"

        const val SCHEDULE_SOURCE_LIVE = "LiveSchedule"

        /**
         * Values compared against onDemandSource, which defaults to null rather than to this text.
         */
        const val ON_DEMAND_SOURCE_NONE = "None"

        const val ON_DEMAND_SOURCE_RBM = "RBMOnDemand"

        const val ON_DEMAND_SOURCE_PBS = "PBSOnDemand"

        /**
         * isPbsOnDemand still accepts this deprecated value.
         */
        @Deprecated(message = "")
        val ON_DEMAND_SOURCE_PBS_COVE = "PBSCoveOnDemand"

        /**
         * A fixed value keeps previously serialized Station objects readable after the class
         * changes.
         */
        private const val serialVersionUID = -5049755994214024004L
    }

}
