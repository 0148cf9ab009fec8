/*
 * Picks a display name for a song: composer, else artist, else conductor, where a blank composer
 * or artist counts as missing.
 */
package com.calravel.pma.feature.nowplaying.logic

import com.calravel.pma.feature.nowplaying.data.SongInfo

val SongInfo.artistLikeName
  get() = composerName.takeUnless(String::isBlank)
    ?: artistName.takeUnless { it.isBlank() }
    ?: conductor
