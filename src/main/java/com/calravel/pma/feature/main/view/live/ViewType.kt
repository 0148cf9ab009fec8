/*
 * Maps a station layout's type strings to a view type and builds that type's holder by reflection.
 * The of function picks the constant from layoutType, and for playlists also from displayStyle.
 * createHolder then calls the chosen holder class's (ViewGroup, HolderContext) constructor.
 */
package com.calravel.pma.feature.main.view.live

import android.util.Log
import android.view.ViewGroup
import com.calravel.commons.lang.Reflections
import com.calravel.pma.feature.main.view.live.pbs.PbsScheduleHolder
import com.calravel.pma.feature.nowplaying.view.PlaylistCenteredHolder
import com.calravel.pma.feature.nowplaying.view.PlaylistLargeHolder
import com.calravel.pma.feature.nowplaying.view.PlaylistMediumHolder
import com.calravel.pma.feature.nowplaying.view.PlaylistSmallHolder
import com.calravel.rbm.data.StationLayout

/**
 * Each constant names the holder class that createHolder instantiates, and of never returns TITLE,
 * PBS_SCHEDULE or RSS_SEE_MORE.
 */
enum class ViewType(
    private val holderClass: Class<out Holder>
) {

    TITLE(TitleHolder::class.java),
    HTML(HtmlHolder::class.java),
    UNDERWRITING(UnderwritingHolder::class.java),
    SCHEDULE(ScheduleHolder::class.java),
    PLAYLIST_CENTERED(PlaylistCenteredHolder::class.java),
    PLAYLIST_LARGE(PlaylistLargeHolder::class.java),
    PLAYLIST_MEDIUM(PlaylistMediumHolder::class.java),
    PLAYLIST_SMALL(PlaylistSmallHolder::class.java),
    PBS_SCHEDULE(PbsScheduleHolder::class.java),
    PBS_SCHEDULE_V2(com.calravel.pma.feature.main.view.live.pbs2.PbsScheduleHolder::class.java),

    RSS(RssHolder::class.java),
    RSS_SEE_MORE(RssSeeMoreHolder::class.java),

    FAVORITE(FavoritesHolder::class.java),
    ;

    fun createHolder(parent: ViewGroup,
                     holderContext: HolderContext
    ): Holder = try {

        // Every holder class must declare a (ViewGroup, HolderContext) constructor.
        Reflections.create(
            holderClass,
            arrayOf(ViewGroup::class.java, HolderContext::class.java),
            parent,
            holderContext
        )

    } catch (e: NoSuchMethodException) {
        // A missing constructor is rethrown as IllegalStateException with the class name in its
        // message.
        throw IllegalStateException("Constructor $holderClass(ViewGroup, HolderContext) is absent")
    }

    companion object {

        private const val TAG = "ViewType"

        /**
         * Matching is exact and case-sensitive. "PBS Schedule" maps to PBS_SCHEDULE_V2, and an
         * unrecognized playlist style is logged and falls back to PLAYLIST_SMALL. Any other
         * unknown layout type throws IllegalStateException through error.
         */
        fun of(stationLayout: StationLayout): ViewType = when (stationLayout.layoutType) {

            "Underwriting" -> UNDERWRITING
            "HTML" -> HTML
            "RSS" -> RSS
            "Playlist" -> when(stationLayout.displayStyle.value) {
                "smallPlaylist" ->  PLAYLIST_SMALL
                "medPlaylist" ->  PLAYLIST_MEDIUM
                "largePlaylist" -> PLAYLIST_LARGE
                "centeredPlaylist" -> PLAYLIST_CENTERED
                else -> {
                    Log.w(TAG, "Unknown Playlist display style '${stationLayout.displayStyle.value}'")
                    PLAYLIST_SMALL
                }
            }

            "Schedule" -> SCHEDULE
            "Favorite" -> FAVORITE
            "PBS Schedule" -> PBS_SCHEDULE_V2
    
            else -> error("Unknown layout type '${stationLayout.layoutType}'")
        }

    }

}
