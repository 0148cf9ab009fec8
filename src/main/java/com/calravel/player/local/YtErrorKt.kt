package com.calravel.player.local

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants

/**
 * Maps a library player error to the YtError with the same ordinal.
 */
fun PlayerConstants.PlayerError.convertToSbt(): YtError = YtError.entries[ordinal]
