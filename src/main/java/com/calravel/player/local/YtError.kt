package com.calravel.player.local

/**
 * Order matters: entries are mapped by ordinal from the player library's error enum, so both must
 * list the same constants in the same order.
 */
enum class YtError {
  /** Catch-all for internal errors  */
  UNKNOWN,


  /**
   * The request contains an invalid parameter value or parameter combination.
   * The most common reason is that you have specified an invalid video ID.
   */
  INVALID_PARAMETER_IN_REQUEST,

  /**
   * This error occurs only when current video can't be played in HTML5 player or when you try to run videos
   * that are age-restricted.
   */
  HTML_5_PLAYER,

  /**
   * The video requested was not found. This error occurs when a video
   * has been removed (for any reason), or it has been marked as private.
   */
  VIDEO_NOT_FOUND,

  /**
   * The owner of the requested video doesn't allow it to be played in embedded players.
   */
  VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER,
}
