/*
 * List holder that shows either the most recent song for its station or a background image loaded
 * from the station layout's feedUrl. It shows the image only when that song is not valid for the
 * playlist. update acts only for recipient 1, and the image arrives asynchronously through
 * imageLoadingListener. That listener re-checks the song when the image is ready, so a late image
 * does not cover a song that became valid meanwhile.
 */
package com.calravel.pma.feature.nowplaying.view

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.calravel.R
import com.calravel.commons.android.util.Ui
import com.calravel.pma.feature.main.presentation.ListItem
import com.calravel.pma.feature.main.view.live.HolderContext
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout

class PlaylistCenteredHolder(parent: ViewGroup?, holderContext: HolderContext) :
  PlaylistHolder(PlaylistViewHelper.createCenteredView(parent)) {

  private val mPlaylistView: View?
  private val mBackgroundImage: ImageView?
  private val mHolder: PlaylistViewHelper.Holder
  private val mStation: Station
  /**
   * Last non-null layout seen; lets later updates without an item still load the background.
   */
  private var mStationLayout: StationLayout? = null

  private val imageLoadingListener: ImageLoadingListener = object : ImageLoadingListener {
    override fun onLoadingStarted(uri: String?, view: View?) {}
    override fun onLoadingFailed(uri: String?, view: View?, failReason: FailReason?) {}
    override fun onLoadingComplete(uri: String?, view: View?, bitmap: Bitmap?) {
        // Re-checked at completion time, because the song can change while the image loads.
        if (!PlaylistDatasource.isValidToShowInPlaylist(
                NowPlayingService.getMostRecentSongOrNull(
                    mStation
                )
            )
        ) {
            mBackgroundImage!!.setVisibility(View.VISIBLE)
            mBackgroundImage.setImageBitmap(bitmap)
        }
    }
    override fun onLoadingCancelled(uri: String?, view: View?) {}
  }

  init {
    // Marked not recyclable, so this holder stays bound to the one station captured below.
    setIsRecyclable(false)
    mPlaylistView = Ui.findView(itemView, R.id.playlistView)
    mBackgroundImage = Ui.findView(itemView, R.id.background)
    mHolder = PlaylistViewHelper.createHolder(itemView)
    mStation = holderContext.station
  }

  override fun update(item: ListItem<StationLayout>?, recipient: Int) {
      when (recipient) {
          // Recipient values other than 1 leave the views untouched.
          1 -> {
            // The most-recent-song lookup returns an Optional, unwrapped to a nullable song here.
            val songInfo: SongInfo? = NowPlayingService.getMostRecentSong(mStation).orElse(null)
            if (PlaylistDatasource.isValidToShowInPlaylist(songInfo)) {
              mPlaylistView!!.setVisibility(View.VISIBLE)
              mBackgroundImage!!.setVisibility(View.GONE)
              PlaylistViewHelper.updateHolder(mHolder, songInfo)
            } else {
              mPlaylistView!!.setVisibility(View.GONE)
              // Prefers the item's layout and falls back to the cached one. If both are null, a
              // warning is logged, the playlist stays hidden, and the background keeps its current
              // state.
              val layout = item?.value ?: mStationLayout
              if (layout == null) {
                  Log.w(TAG, "Station Layout is NULL")
                  return
              }
              mStationLayout = layout
              setupBackgroundImage(layout)
            }
          }
      }
  }

  private fun setupBackgroundImage(stationLayout: StationLayout) {
    // The image is loaded without a target view, so each call starts a new request and the
    // listener decides whether to show the result.
    ImageLoader.getInstance().loadImage(stationLayout.feedUrl, imageLoadingListener)
  }

  companion object {
    private val TAG: String = "PlaylistCenteredHolder"
  }
}
