/*
 * Integer message codes for live playback events, numbered one to five.
 */
package com.calravel.player.live

object Events {
    const val MSG_BUFFERING = 1
    const val MSG_START = 2
    const val MSG_READ_FAIL = 3
    const val MSG_ERROR = 4
    const val MSG_TRIGGER_ON_BYTES_COUNT = 5
}
