package com.calravel.player.util.playlist

/** The entries of a playlist, in playlist order. */
class Tracklist(val tracks: List<TrackInfo>)
