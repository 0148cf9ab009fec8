/*
 * Holds optional, read-only metadata for one media item, from stream URL and live flag to artwork
 * and ad-group marker positions.
 */
package com.calravel.player

import android.graphics.Point
import android.net.Uri

class SbtMediaInfo(
  val url: String? = null,
  val isLive: Boolean? = null,
  val title: String? = null,
  val subtitle: String? = null,
  val description: CharSequence? = null,
  val duration: Long? = null,
  val imageUri: Uri? = null,
  val imageSize: Point? = null,
  val adGroupMarkers: LongArray? = null
) {
  companion object {
    /**
     * Shared instance with every field left null.
     */
    val EMPTY = SbtMediaInfo()
  }
}
