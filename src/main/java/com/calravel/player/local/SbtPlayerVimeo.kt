/*
 * Plays Vimeo links by resolving them to a direct stream first. The first onItemPrepared for an
 * item starts an asynchronous lookup; on success it sets streamUrlFound and prepares a one-item
 * source with the stream URL, so the next onItemPrepared clears the flag and hands off to the exo
 * video player. If the lookup fails, the Vimeo page for the parsed id, or else the original URI,
 * opens in an external activity.
 */
package com.calravel.player.local

import android.content.Intent
import android.net.Uri
import com.calravel.common.vimeo.Vimeo
import com.calravel.commons.android.app.BaseApp
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSource
import com.calravel.player.SbtMediaSources

internal class SbtPlayerVimeo: SbtPlayerExoVideo() {
  private var streamUrlFound: Boolean = false

  private fun startVimeoVideoInWebPlayer(url: String?) {
    if (null == url || url.isEmpty()) return

    val uri = Uri.parse(url)
    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
    // context.
    val intent = Intent(Intent.ACTION_VIEW, uri)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    BaseApp.getInstance().startActivity(intent)
  }

  override fun onItemPrepared(index: Int, item: SbtMediaItem, shouldPlay: Boolean) {
    if (streamUrlFound) {
      streamUrlFound = false
      return super.onItemPrepared(index, item, shouldPlay)
    }

    val src = mediaSource ?: error("can't be null at this moment, as we obtained item.")
    val item = src.getItem(index)
    val uriStr = item.originalUri.toString()

    val videoId = Vimeo.parseVideoId(uriStr)
    Vimeo.asyncFetchVideoUrl(videoId) { directVideoUrlOrNullIfError ->
      if (null != directVideoUrlOrNullIfError) {
        streamUrlFound = true
        val directVideoItem = SbtMediaItem(Uri.parse(directVideoUrlOrNullIfError), item.contentType)
        prepare(SbtMediaSources.of(directVideoItem))
      } else if (null != videoId) {
        startVimeoVideoInWebPlayer("https://vimeo.com/$videoId")
      } else {
        startVimeoVideoInWebPlayer(uriStr)
      }
    }
  }
}
