/*
 * Builds media sources from item lists and finds an item's position by its original URI.
 */
package com.calravel.player

import android.net.Uri

object SbtMediaSources {
  fun of(items: List<SbtMediaItem>): SbtMediaSource {
    return SbtMediaSourceBase(items)
  }

  fun of(vararg items: SbtMediaItem): SbtMediaSource {
    return of(items.asList())
  }

  /**
   * Linear scan that returns the first match, or -1 for a null source or no match.
   */
  fun getIndexByOriginalUri(src: SbtMediaSource?, uri: Uri): Int {
    if (null == src) return -1
    for ((inx, it) in src.items.withIndex()) {
      if (it.originalUri == uri) {
        return inx
      }
    }
    return -1
  }
}
