package com.calravel.pma.feature.nowplaying.data.events

import com.calravel.pma.feature.nowplaying.data.SongInfo

/**
 * A song (or, without a value, no song) on air over its interval.
 */
class SongEvent private constructor(interval: Interval, value: SongInfo?) :
    Event<SongEvent, SongInfo, SongEvent.Builder>(interval, value) {

    override fun newBuilder() = Builder()

    class Builder : Event.Builder<SongEvent, SongInfo, Builder>() {
        // Without a value, the builder gives a song-less event over the same interval.
        override fun build() = SongEvent(Interval(start, end), value)
    }
}
