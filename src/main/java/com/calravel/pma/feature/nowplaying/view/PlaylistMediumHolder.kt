/*
 * Live-list row that shows a station's recent songs in an embedded RecyclerView, each with a
 * thumbnail, one combined description line and optional link views. update reacts only to
 * recipient 1. It checks that the station's most recent song is showable, then either installs a
 * PlaylistAdapter or refills the existing one's list in place. Finally it scrolls the outer list
 * back to the top if that list was already at the top. When the song is not showable, the whole
 * embedded list is hidden. Link views carry their URL in the view tag, which the click handler
 * opens.
 */
package com.calravel.pma.feature.nowplaying.view

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.R
import com.calravel.pma.feature.main.presentation.ListItem
import com.calravel.pma.feature.main.view.live.HolderContext
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout

class PlaylistMediumHolder(parent: ViewGroup, holderContext: HolderContext) :
    PlaylistHolder(R.layout.item_live_playlist_medium, parent) {

    private val station: Station = holderContext.station
    private val playlistView: RecyclerView = itemView.findViewById<RecyclerView>(R.id.playlistRecyclerView)!!

    /**
     * Keeps the songs list it was created with; update mutates this same list and then notifies,
     * so the adapter owns that list after creation.
     */
    class PlaylistAdapter(val inflater: LayoutInflater, val songs: MutableList<SongInfo>) : RecyclerView.Adapter<PlaylistAdapter.Holder>(){

        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener{
            private val icon : ImageView = ViewCompat.requireViewById(itemView, R.id.iconImageView)
            private val songTitle : TextView = ViewCompat.requireViewById(itemView, R.id.songTitleTextView)
            private val itunes : TextView = ViewCompat.requireViewById(itemView, R.id.itunesTextView)
            private val amazon : TextView = ViewCompat.requireViewById(itemView, R.id.amazonTextView)
            private val arkiv : TextView = ViewCompat.requireViewById(itemView, R.id.arkivTextView)

            init {
                itunes.setOnClickListener(this)
                amazon.setOnClickListener(this)
                arkiv.setOnClickListener(this)
            }

            fun bind(songInfo: SongInfo){
                // Stores the URL on the view for onClick and hides the view when the URL is null
                // or empty, so only views that have a URL are shown.
                fun setTagOrGone(view: View, value: String?){
                    view.tag = value
                    view.visibility = if(value.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                with(songInfo){
                    // Builds one comma-separated line from the non-empty fields; e.g. track "A",
                    // artist "B", track number "3" and the rest empty gives "A, B, Track no. 3".
                    songTitle.text = listOf(trackName, artistName, collectionName, concatIfAllNotEmpty("Track no. ", trackNumber),
                        composerName, conductor, ensembles).filterNot { it.isNullOrEmpty() }.joinToString()

                    ImageLoader.getInstance().displayImage(thumbnailUrl, icon, PlaylistViewHelper.displayOptions)
                    setTagOrGone(itunes, itunesUrl)
                    setTagOrGone(amazon, amazonUrl)
                    setTagOrGone(arkiv, arkivUrl)
                }
            }



            override fun onClick(v: View) {
                // The tag is the URL set in bind, and a view with a null or empty URL is GONE, so
                // it is not shown for tapping.
                val uri = Uri.parse(v.tag as String)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                v.context.startActivity(intent)
            }

            companion object{
                /**
                 * Returns the parts joined with no separator, or null if any part is null or
                 * empty; this is why "Track no. " is dropped when trackNumber is missing.
                 */
                @JvmStatic fun concatIfAllNotEmpty(vararg strings: String?) = if(strings.all{ !it.isNullOrEmpty() }) strings.joinToString("") else null
            }


        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(inflater.inflate(R.layout.item_playlist_med_view, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(songs[position])
        }

        override fun getItemCount(): Int =  songs.size

    }


    init {
        // Keeps this holder out of the outer list's recycling, so the embedded adapter built in
        // update stays with this station's row.
        setIsRecyclable(false)
        playlistView.visibility = View.VISIBLE
    }

    public override fun update(item: ListItem<StationLayout>?, recipient: Int) {
        // Broadcasts with any other recipient, including the default 0, leave this row unchanged.
        if (recipient != 1) return

        val mostRecentSong = NowPlayingService.getMostRecentSongOrNull(station)

        val playlist = PlaylistDatasource.getPlaylistForPlaylist(station.id)

        // Showing depends on the most recent song only; whenever this is true the playlist must be
        // non-null, because of the !! below.
        val valid = PlaylistDatasource.isValidToShowInPlaylist(mostRecentSong)

        if(valid){

            val playlistAdapter = playlistView.adapter as PlaylistAdapter?
            if(playlistAdapter == null) {
                // The first valid update creates the adapter around the fetched list.
                playlistView.adapter = PlaylistAdapter(LayoutInflater.from(itemView.context), playlist!!)
            } else{
                // Later updates replace the contents in place and redraw every row, keeping the
                // same adapter.
                playlistAdapter.songs.clear()
                playlistAdapter.songs.addAll(playlist!!)
                playlistAdapter.notifyDataSetChanged()
            }

            checkIfAtTopOfScreen()

            playlistView.visibility = View.VISIBLE
        }else{
            playlistView.visibility = View.GONE
        }
    }

    private fun checkIfAtTopOfScreen() {
        val parent = itemView.parent
        if(parent is RecyclerView){
            // The outer list must use a LinearLayoutManager, otherwise this cast throws.
            val layoutManager = parent.layoutManager as LinearLayoutManager
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()

            // Scrolls only when the outer list shows its first item and this row is within the
            // visible range; e.g. first visible 0, last visible 3 and this row at 2 jumps to
            // position 0. A list the user has scrolled down is left where it is.
            if(firstVisiblePosition == 0 && layoutPosition <= lastVisiblePosition) {
                parent.scrollToPosition(0)
            }
        }
    }

    companion object {

        private val TAG = PlaylistMediumHolder::class.java.simpleName
    }
}
