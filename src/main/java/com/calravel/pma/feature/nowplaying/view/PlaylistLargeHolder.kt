package com.calravel.pma.feature.nowplaying.view

import android.view.View
import android.view.ViewGroup
import com.calravel.R
import com.calravel.pma.feature.main.presentation.ListItem
import com.calravel.pma.feature.main.view.live.HolderContext
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.pma.feature.nowplaying.presenter.PlaylistLargePresenter
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout

/**
 * The station's most recent song with its artwork, in the lines of the station's now-playing
 * template (title, artist and album when it has none). Hidden while there is no song to show.
 */
class PlaylistLargeHolder(parent: ViewGroup, holderContext: HolderContext) :
    PlaylistHolder(R.layout.item_live_playlist_large, parent) {

    private val station: Station = holderContext.station
    private val presenter = PlaylistLargePresenter(parent.context)
    private val holder = PlaylistViewHelper.createHolder(itemView)

    init {
        // Kept out of the recycled pool. update ignores its item and always shows this holder's
        // station.
        setIsRecyclable(false)
    }

    override fun update(item: ListItem<StationLayout>?, recipient: Int) {
        val song = NowPlayingService.getMostRecentSongOrNull(station)
        // An invalid song hides the row just as a missing song does.
        if (song == null || !PlaylistDatasource.isValidToShowInPlaylist(song)) {
            itemView.visibility = View.GONE
            return
        }
        itemView.visibility = View.VISIBLE
        // Asks for as many lines as the layout holds. An empty result falls back to the plain song
        // fill.
        val lines = presenter.applyTemplateMapping(song, holder.lines.size, station)
        if (lines.isEmpty()) {
            PlaylistViewHelper.updateHolder(holder, song)
        } else {
            PlaylistViewHelper.updateHolder(holder, song, lines)
        }
    }
}
