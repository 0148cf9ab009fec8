package com.calravel.pma.feature.nowplaying.data.events

/**
 * Asks for the now-playing data to be loaded again at the event's start.
 */
class ReloadEvent private constructor(interval: Interval) :
    Event<ReloadEvent, Unit, ReloadEvent.Builder>(interval, null) {

    override fun newBuilder() = Builder()

    class Builder : Event.Builder<ReloadEvent, Unit, Builder>() {
        // The value is always null. The interval is whatever start and end the builder was given.
        override fun build() = ReloadEvent(Interval(start, end))
    }

    /**
     * empty() keeps the start at LocalDateTime.MIN. Both factories leave the end at MAX, so
     * neither reload ever ends.
     */
    companion object {
        /** A reload due at once. */
        @JvmStatic
        fun empty(): ReloadEvent = Builder().build()

        /** A reload due at [time]. */
        @JvmStatic
        fun atTime(time: org.threeten.bp.LocalDateTime): ReloadEvent = Builder().start(time).build()
    }
}
