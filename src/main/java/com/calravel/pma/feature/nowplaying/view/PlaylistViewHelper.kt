package com.calravel.pma.feature.nowplaying.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.R
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.logic.artistLikeName

/**
 * Views of one song (artwork and up to three lines) shared by the live-screen playlist rows.
 */
object PlaylistViewHelper {

    /**
     * Artwork is cached, and the view is cleared while the next one loads so an old cover does not
     * stay under a new song.
     */
    @JvmField
    val displayOptions: DisplayImageOptions = DisplayImageOptions.Builder()
        .resetViewBeforeLoading(true)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build()

    /**
     * A null parent throws here; the parent supplies the layout params, and the view is not
     * attached, so the caller adds it.
     */
    @JvmStatic
    fun createCenteredView(parent: ViewGroup?): View =
        LayoutInflater.from(parent!!.context).inflate(R.layout.item_live_playlist_centered, parent, false)

    /**
     * The lines are title, artist and album, in that order, as createHolder finds them.
     */
    class Holder(val icon: ImageView, val lines: List<TextView>)

    @JvmStatic
    fun createHolder(itemView: View): Holder = Holder(
        ViewCompat.requireViewById(itemView, R.id.playlistIcon),
        listOf(R.id.playlistTitle, R.id.playlistArtist, R.id.playlistAlbum).map { ViewCompat.requireViewById<TextView>(itemView, it) }
    )

    /** Title, artist (or composer, or conductor) and album. */
    @JvmStatic
    fun updateHolder(holder: Holder, songInfo: SongInfo?) {
        // A null song leaves the row as it was, old artwork and text included.
        songInfo ?: return
        updateHolder(holder, songInfo, arrayOf(songInfo.trackName, songInfo.artistLikeName, songInfo.collectionName))
    }

    /** Shows [lines] in order; a line that is missing or empty is hidden. */
    @JvmStatic
    fun updateHolder(holder: Holder, songInfo: SongInfo, lines: Array<String>) {
        // An empty thumbnail URL is passed as null, so the loader treats it as no image; the view
        // is still cleared first.
        ImageLoader.getInstance().displayImage(songInfo.thumbnailUrl.ifEmpty { null }, holder.icon, displayOptions)
        holder.lines.forEachIndexed { index, view ->
            val text = lines.getOrNull(index).orEmpty()
            view.text = text
            view.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        }
    }
}
