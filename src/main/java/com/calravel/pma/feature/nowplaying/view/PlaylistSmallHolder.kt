/*
 * Compact live-list row that shows the current program's title and the most recent song as two
 * marquee text lines for one station. update ignores the recipient. It shows both lines only when
 * the station has a most recent song that passes the playlist validity check, and otherwise hides
 * both. The program is looked up on each update. While it is missing, the hacks object schedules a
 * few delayed re-updates, so the title can appear once the program has loaded.
 */
package com.calravel.pma.feature.nowplaying.view

import android.view.View
import android.view.ViewGroup
import com.calravel.R
import com.calravel.databinding.ItemLivePlaylistSmallBinding
import com.calravel.pma.feature.main.presentation.ListItem
import com.calravel.pma.feature.main.view.live.HolderContext
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.pma.feature.nowplaying.logic.artistLikeName
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout

class PlaylistSmallHolder(parent: ViewGroup, holderContext: HolderContext) :
    PlaylistHolder(R.layout.item_live_playlist_small, parent) {

    private val vb = ItemLivePlaylistSmallBinding.bind(itemView)

    private val station: Station = holderContext.station


    init {
        setIsRecyclable(false)
        vb.title.isSelected = true // to be engaged in Marquee
        // Selected for the same marquee reason as the title.
        vb.program.isSelected = true
    }

    override fun update(item: ListItem<StationLayout>?, recipient: Int) {
        val extract = PlaylistDatasource.getMostRecentSong(station.id)
        val context = itemView.context
        if (extract != null && PlaylistDatasource.isValidToShowInPlaylist(extract)) {

            // The lookup result passes through the retry helper, which may schedule another update
            // and returns the program unchanged.
            val program = hacks.scheduleReloadIfNeeded(NowPlayingService.loadCurrentProgramInBg(station))
            val title = program?.title ?: ""
            // A missing program or a blank title hides the title line instead of showing the
            // prefix alone.
            if (title.isNotBlank()) {
                vb.title.text = context.getString(R.string.stationLayoutPlaylistTitlePrefix) + title
                vb.title.visibility = View.VISIBLE
            } else {
                vb.title.visibility = View.GONE
            }

            // The second line reads: prefix, then the artist-like name, then " - ", then the track
            // name.
            val player =
                context.getString(R.string.stationLayoutPlaylistProgramPrefix) + extract.artistLikeName + " - " + extract.trackName
            vb.program.text = player
            vb.program.visibility = View.VISIBLE
        } else {
            vb.title.visibility = View.GONE
            vb.program.visibility = View.GONE
        }
    }


    // Retries the update a limited number of times while the current program is not loaded yet
    private val hacks = object {
        // Counts calls to scheduleReloadIfNeeded, including those that found a program and those
        // triggered by broadcasts.
        var loadedTimes = 0
        val limit = 2

        // Once two calls have been counted, nothing more is scheduled. E.g. two null results give
        // retries at about 1 s and 2 s, and a third null is returned with no retry.
        fun scheduleReloadIfNeeded(program: Program?): Program? = if(loadedTimes >= limit) program else
        program.also {
            if(it == null) {
                // The retry passes recipient 0, which this class ignores anyway, and runs on the
                // view's thread after 1000 ms.
                itemView.postDelayed( { update(null, 0) }, 1000)
            }
            loadedTimes++
        }
    }

}
