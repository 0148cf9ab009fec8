/*
 * Implements the Model by reading stations from StationService's in-memory station group and the
 * selected station id from SettingsProvider. It builds the layout list for a station in a fixed
 * order: filter by authorization, select for the configuration, drop inactive underwritings, sort,
 * then insert a favorites placeholder. Loading segments resolves a feed URL, clears the
 * SegmentManager cache and registers each parsed segment, maps each one to short info and wraps
 * the list with the fetch task. The combined authorization state decides both which layouts are
 * kept and whether a Basic auth header is sent.
 */
package com.calravel.model.impl

import android.content.Context
import android.util.Log
import com.google.common.base.Function
import com.calravel.R
import com.calravel.commons.android.app.Ctx
import com.calravel.commons.connection.http.Httpx
import com.calravel.commons.lang.LangUtils
import com.calravel.commons.lang.MathUtils
import com.calravel.component.UnderwritingManagerHelper
import com.calravel.component.isActive
import com.calravel.configuration.SettingsProvider
import com.calravel.model.ChildSecurity
import com.calravel.model.Model
import com.calravel.model.StationLayouts
import com.calravel.model.entity.StationGroup
import com.calravel.news.NewsFeedHandler
import com.calravel.pma.StationService
import com.calravel.pma.core.network.Network
import com.calravel.pma.feature.allegsw.membership.view.AllegswLoginIntegration
import com.calravel.pma.feature.favorites.data.FavoriteManagerImpl
import com.calravel.pma.feature.favorites.entity.FavoriteManger
import com.calravel.pma.feature.floridachannelschedule.interactor.FloridaChannelScheduleApi
import com.calravel.pma.feature.main.data.LiveFeeds
import com.calravel.pma.feature.main.enitity.SegmentFeed
import com.calravel.pma.feature.main.gateway.SegmentFeedProvider
import com.calravel.pma.feature.main.logic.IntermixTileAdsUseCase
import com.calravel.pma.feature.pbs.passport.PbsPassportManager
import com.calravel.pma.feature.registration.entity.RegistrationModel
import com.calravel.pma.feature.triton.data.TritonImpl
import com.calravel.pma.feature.triton.entity.Configuration
import com.calravel.pma.feature.triton.entity.Triton
import com.calravel.pra.app.cache.CacheRecordDao
import com.calravel.pra.migration.Migration
import com.calravel.pra.migration.app.MigrationModel
import com.calravel.rbm.RbmApi
import com.calravel.rbm.api.RbmWebApi
import com.calravel.rbm.data.DisplayMethod
import com.calravel.rbm.data.DisplayStyle
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.data.StationLayout.AuthenticateMode
import com.calravel.rbm.data.Underwriting
import okhttp3.Credentials
import java.net.URL
import java.util.ArrayList
import java.util.Collections

class ModelImpl(
    private val context: Context,
    private val stationService: StationService,
    override val rbmWebApi: RbmWebApi,
    @Deprecated("use rbmWebApi") override val rbmApi: RbmApi,
    override val registration: RegistrationModel,
    cacheDao: CacheRecordDao?,
    private val pbsPassportManager: PbsPassportManager,
    private val settingsProvider: SettingsProvider
) : Model {

    /**
     * Cache for primaryStation; it is assigned even when the lookup returns null, so a failed
     * lookup is repeated on the next access.
     */
    private var mPrimaryStation: Station? = null

    /**
     * Holds only the segments registered by the most recent load, because loadSegmentsImpl clears
     * it first; getSegment reads back from it by internal id.
     */
    val mSegmentManager: SegmentManager = SegmentManager(cacheDao)
    override val childSecurity = ChildSecurity(context)
    /**
     * Built once at construction and null unless triton_addLiveStreamUniqueId is true.
     */
    override val triton: Triton? = resolveTritonConfiguration(context)
    /**
     * Lazy, so the HTTP-backed client is created only when a Florida channel schedule layout is
     * first loaded; each fetched item is converted into a Segment.
     */
    private val floridaChannelScheduleApi: FloridaChannelScheduleApi<Segment> by lazy {
        FloridaChannelScheduleApi(
            Network(
                Httpx.getClient()
            ), { item -> item.toSegment() }
        )
    }

    override val stations: List<Station>
        get() = stationService.getStationGroupFromMem().stations

    override var liveSelectedStation: Station?
        get() = getStation(SettingsProvider.getInstance().selectedStationId)
        set(station) {
            // Only the id is persisted, so the getter resolves it again against the current
            // station group and can return null if that id is no longer present.
            requireNotNull(station) { "Can't set null station. WIP to make val non-nul." }
            val selectedStationId = station.id
            SettingsProvider.getInstance().setSelectedStationId(selectedStationId)
        }

    override val liveSelectedStationIndex: Int
        get() {
            val selectedStationId = SettingsProvider.getInstance().selectedStationId
            return stationService.getStationGroupFromMem().getIndexById(selectedStationId)
        }

    override val primaryStation: Station get() {
        mPrimaryStation?.let {
            return it
        }

        // orElseThrow fails when no station group id is configured; checkNotNull then throws
        // IllegalStateException if the id has no matching station.
        val station = getStation(StationService.stationGroupId(context).orElseThrow())
        mPrimaryStation = station
        checkNotNull(station) { "Can't find primary station" }
        return station
    }

    override fun getStation(id: Int): Station? {
        val sg = stationGroup
        return sg.getById(id)
    }

    override val stationGroup: StationGroup
        get() = stationService.getStationGroupFromMem()

    /**
     * Authorization filtering runs before configuration selection, and favorites are inserted
     * after sorting so the favorites position counts within the sorted list.
     */
    override fun getLiveStationLayouts(station: Station): List<StationLayout> {
        // Filtering
        val selectedLayouts = StationLayouts
            .selectForConfiguration(filterAuthorized(station.stationLayouts), context)
        var layouts = removeEmptyUnderwritings(station, selectedLayouts)

        layouts = layouts.sorted()
        layouts = insertFavorites(station, layouts)

        layouts = hookDebugTransformation(layouts)

        return layouts
    }

    /**
     * Returns true at the first station with authenticated live content; an empty station list
     * gives false.
     */
    override fun hasAuthenticatedContent(): Boolean {
        for (s in stations) {
            if (s.hasAuthenticatedLiveContent()) {
                return true
            }
        }
        return false
    }

    override fun loadSegments(parentStation: Station, stationLayout: StationLayout): SegmentFeed {
        // News river layouts carry the segment's short description into the summary of each
        // SegmentShortInfo.
        val setShortDescription =
            stationLayout.isNewsRiver || stationLayout.displayStyle
                .displayStyle.size.isForNewsRiver
        return loadSegmentsImpl(
            parentStation,
            null,
            stationLayout,
            setShortDescription
        )
    }

    override fun loadSegments(url: String): SegmentFeed {
        // A URL-only load has no station or layout, so no auth header is built, no selection
        // sorting or tile ads apply, and summaries are always filled.
        return loadSegmentsImpl(null, url, null, true)
    }

    override fun getSegment(info: SegmentShortInfo): Segment {
        var segment: Segment
        // An internal id of 0 marks an info with no registered segment, so a browser-link segment
        // is built with the info's summary as its URL; any other id is looked up in the segment
        // manager.
        if (info.internalId == 0L) {
            segment = Segment()
            segment.imageUrl = info.imageUrl
            segment.title = ""
            segment.displayMethod = DisplayMethod.IN_BROWSER_LINK
            segment.url = info.summary
        } else {
            segment = mSegmentManager.getSegmentByInternalId(info.internalId)
        }
        return segment
    }

    override fun getFavoriteManger(station: Station): FavoriteManger {
        return FavoriteManagerImpl(station.id)
    }

    override fun getUnderwriting(station: Station, stationLayout: StationLayout?): Underwriting? {
        // A missing layout or underwritingId 0 picks the next banner underwriting; otherwise the
        // id is matched as a string against the station's active underwritings.
        val uId = stationLayout?.underwritingId ?: 0
        var u: Underwriting?
        if (uId == 0) {
            u = UnderwritingManagerHelper.getNextBannerUnderwriting(station)
        } else {
            u = UnderwritingManagerHelper.getActiveUnderwritingById(station, uId.toString())
        }
        // TODO Add LOGs
        return u
    }

    override fun migration(): Migration.Model {
        return MigrationModel()
    }

    private fun loadSegmentsImpl(
        station: Station?,
        defaultUrl: String?,
        stationLayout: StationLayout?,
        setShortDescription: Boolean
    ): SegmentFeed {
        val useAuthenticationForDisplayAuthenticatedContent =
            context.resources.getBoolean(R.bool.displayAuthenticatedContent)

        val authLogin: String = context.getString(R.string.displayAuthenticatedContentAccount)
        val authPassword: String = context.getString(R.string.displayAuthenticatedContentPassword)
        // Forced credentials apply only when the resource flag is on and both the account and
        // password strings are non-empty.
        val forceAuthentication =
            (useAuthenticationForDisplayAuthenticatedContent &&
                    LangUtils.isNotEmpty(authPassword) &&
                    LangUtils.isNotEmpty(authLogin))

        val doSetAuthHeader = stationLayout != null && (stationLayout.authenticateMode == AuthenticateMode.displayAuthenticated)

        var authHeader: String? = null
        var task: NewsFeedHandler? = null
        val allegiantlyLoggedIn = isUserAuthorized
        // The header is only added for displayAuthenticated layouts when no login integration
        // reports the user as authorized; a logged-in user never gets these shared credentials.
        if (doSetAuthHeader && !allegiantlyLoggedIn
            && forceAuthentication
        ) {
            authHeader =
                Credentials.basic(authLogin, authPassword)
        }
        // Any exception from URL resolution, fetching or mapping is printed and an empty feed is
        // returned; if it happens after the cache is cleared, earlier segments are already gone.
        try {
            val newsFeedUrl = resolveFeedUrl(stationLayout, defaultUrl)

            val mapper: Function<Segment, SegmentShortInfo> =
                Segment2Info(context, stationLayout, setShortDescription)
            val selection = stationLayout?.selection
            val selectionQuantity = stationLayout?.selectionQuantity ?: 0
            // After this, segments from the previous load can no longer be resolved through
            // getSegment.
            mSegmentManager.clearCache()
            val result = ArrayList<SegmentShortInfo>(20)
            // Registers each parsed segment and collects its short info
            val onSegmentParsed: (Segment) -> Unit = { segment ->
                mSegmentManager.registerSegment(station, newsFeedUrl, segment)
                result.add(mapper.apply(segment))
            }

            if (stationLayout?.directFeedType == StationLayout.DirectFeedType.floridaChannelSchedule) {
                // The schedule path fills result directly and leaves task null.
                val infoList = floridaChannelScheduleApi.load(newsFeedUrl)
                infoList.forEach { segment -> onSegmentParsed(segment) }
            } else {
                Log.d(
                    "AppModelImpl", "loadSegmentsImpl: stationLayout = \""
                            + stationLayout?.headerTitle + "\"" + " directFeedType = " +
                            stationLayout?.directFeedType.toString()
                )
                // The callback registers and maps each segment; the last flag marks layouts whose
                // direct feed type is the YouTube API.
                task = LiveFeeds.fetchNews(
                        URL(newsFeedUrl), selection, selectionQuantity, null, authHeader,
                        onSegmentParsed,
                        stationLayout?.directFeedType == StationLayout.DirectFeedType.youTubeAPI
                    )
            }

            // Sorting
            if (LangUtils.isNotEmpty(selection)) {
                // Selected items come first: comparing o2 before o1 gives a positive result when
                // only o2 is selected, so o2 is placed ahead. Collections.sort is stable, so feed
                // order is kept within each group.
                Collections.sort(result) { o1, o2 -> java.lang.Boolean.compare(o2.selected, o1.selected) }
            }

            // Runs only when a layout is present.
            stationLayout?.let { layout ->
                IntermixTileAdsUseCase(station, result, layout)
            }

            // task is null for the Florida schedule path.
            return SegmentFeedProvider.create(task, result)
        } catch (e: Exception) {
            e.printStackTrace()
            return SegmentFeedProvider.emptyFeed()
        }
    }

    private fun resolveFeedUrl(
        stationLayout: StationLayout?,
        defaultUrl: String?
    ): String {
        var newsFeedUrl: String
        // If stationLayout provided
        if (stationLayout != null) {
            // Without a direct feed type, feedUrl is required. With one, directFeedUrl is used
            // unless it is null or empty, in which case feedUrl is the fallback. Missing URLs
            // throw IllegalArgumentException, which the caller's try turns into an empty feed.
            if (stationLayout.directFeedType == null) {
                newsFeedUrl = stationLayout.feedUrl
                    ?: throw IllegalArgumentException("Station layout's feed URL is null")
            } else {
                val directFeedUrl: String? = stationLayout.directFeedUrl
                if (directFeedUrl.isNullOrEmpty()) {
                    Log.w(
                        "AppModelImpl",
                        "Direct feed URL is null or empty while station layout specifies direct-feed-type"
                    )
                    newsFeedUrl = stationLayout.feedUrl
                        ?: throw IllegalArgumentException("Station layout's feed URL used as fallback is null")
                } else {
                    newsFeedUrl = directFeedUrl
                }
            }
        } else {
            // Only the URL-only load reaches this branch, and it always passes a URL.
            newsFeedUrl = requireNotNull(defaultUrl) { "Default URL can't be null if station layout is null" }
        }
        return newsFeedUrl
    }

    private fun insertFavorites(
        station: Station,
        stationLayouts: List<StationLayout>
    ): List<StationLayout> {
        val size = stationLayouts.size
        // Capacity leaves room for the favorites placeholder.
        val result: MutableList<StationLayout> = ArrayList(size + 1)
        result.addAll(stationLayouts)
        val favoriteManger = getFavoriteManger(station)
        if (favoriteManger.isEnabled()) {
            val position =
                MathUtils.clamp(favoriteManger.layoutPosition, 0, size)
            val title = context.getString(R.string.favorites_holder_title)
            result.add(position, createStationLayoutFavorites(title))
        }
        return result
    }

    private fun filterAuthorized(sls: List<StationLayout>): List<StationLayout> {
        val authorized = isUserAuthorized
        val useAuth = Ctx.resBool(R.bool.displayAuthenticatedContent)
        // Works on a copy so the station's own layout list is left unchanged.
        val res: MutableList<StationLayout> = ArrayList(sls)
        val itr: MutableIterator<StationLayout> = res.iterator()
        while (itr.hasNext()) {
            val sl = itr.next()
            val authenticateMode = sl.authenticateMode
            val isAuAllowed = (authenticateMode == AuthenticateMode.displayAuthenticated)
            val isUaAllowed = (authenticateMode == AuthenticateMode.displayUnAuthenticated)
            // && binds tighter than ||. An authenticated-only layout is dropped when the user is
            // not authorized and displayAuthenticatedContent is off, and an unauthenticated-only
            // layout is dropped for authorized users. For example, an authorized user keeps
            // authenticated layouts and loses unauthenticated ones.
            if (isAuAllowed && !authorized && !useAuth || (isUaAllowed && authorized)) {
                itr.remove()
            }
        }
        return res
    }

    private fun removeEmptyUnderwritings(
        s: Station,
        ls: List<StationLayout>
    ): List<StationLayout> {
        val outLayouts = ArrayList(ls)
        val itr = outLayouts.iterator()
        while (itr.hasNext()) {
            val sl = itr.next()
            val slType = sl.layoutType
            // Only layouts of type "Underwriting" are checked; each is removed when
            // getUnderwriting finds nothing or finds an inactive underwriting.
            if ("Underwriting" == slType) {
                val u = getUnderwriting(s, sl)
                if (u == null || !u.isActive()) {
                    itr.remove()
                }
            }
        }
        return outLayouts
    }

    private fun resolveTritonConfiguration(app: Context): Triton? {
        val res = app.resources
        val r = Configuration()
        r.addLiveStreamUniqueId = res.getBoolean(R.bool.triton_addLiveStreamUniqueId)
        r.displayFullScreenCompanion = res.getBoolean(R.bool.triton_displayFullScreenCompanion)
        r.bannerFormats = res.getString(R.string.triton_bannerFormats)
        // The other two settings only take effect when this flag enables Triton.
        return if (r.addLiveStreamUniqueId) TritonImpl(app, r) else null
    }

    /**
     * Hook for debug transformations of the station layouts; returns them unchanged.
     */
    private fun hookDebugTransformation(
        stationLayouts: List<StationLayout>
    ): List<StationLayout> {
        return stationLayouts
    }

    /**
     * Converts a parsed Segment into the SegmentShortInfo shown in lists; the thumbnail is
     * resolved through the layout when one exists, otherwise the raw image URL is kept.
     */
    internal class Segment2Info(
        private val context: Context,
        private val mStationLayout: StationLayout?,
        private val mUseShortDescription: Boolean
    ) : Function<Segment, SegmentShortInfo> {
        override fun apply(input: Segment): SegmentShortInfo {
            val imgUrl: String? = input.imageUrl

            // Updating image URL
            val effectiveImageUrl =
                if (mStationLayout != null) StationLayouts.resolveThumbnailUrl(
                    context,
                    mStationLayout,
                    imgUrl
                ) else imgUrl
            // The summary is the short description only for news river or URL-only loads,
            // otherwise null.
            val summary = if (mUseShortDescription) input.shortDescription else null
            return SegmentShortInfo(
                input.internalId, input.title,
                effectiveImageUrl, input.hasAudio(), input.hasVideo(),
                input.categories, input.category,
                input.isSelected, summary, input.startDate,
                input.endDate
            )
        }
    }

    override val isRbmUserAuthorized: Boolean get() {
        val login = settingsProvider.userLogin
        val password = settingsProvider.userPassword
        // Counts as authorized only when both stored login and stored password are non-empty.
        if (login.length > 0 && password.length > 0) {
            return true
        }
        return false
    }

    /**
     * True if the stored credentials, the Allegsw integration or the PBS Passport manager reports
     * authorization; checks stop at the first true.
     */
    override val isUserAuthorized: Boolean get() {
        // TODO: Keep in mind other login integrations
        // remove context, use Current context when/where needed
        return isRbmUserAuthorized || AllegswLoginIntegration.isAuthorized(
            context
        ) || pbsPassportManager.isUserAuthorized()
    }

    companion object {
        /**
         * Builds a placeholder layout of type "Favorite" that is not part of the station data;
         * insertFavorites places it at the favorites position.
         */
        internal fun createStationLayoutFavorites(title: String): StationLayout {
            return StationLayout().apply {
                layoutType = "Favorite"
                displayStyle = DisplayStyle("med4x3") // XXX: Remove hard-code?
                headerTitle = title
            }
        }
    }
}
