package com.calravel.pma.feature.nowplaying.data.events

import com.annimon.stream.Optional
import org.threeten.bp.LocalDateTime

/**
 * Something that happens over an [interval] of local time, carrying an optional value.
 * [E] is the event's own type, [V] its value's type and [B] its builder's type.
 */
abstract class Event<E : Event<E, V, B>, V : Any, B : Event.Builder<E, V, B>> protected constructor(
    val interval: Interval,
    private val valueOrNull: V?
) {
    /**
     * Empty when the event was built without a value.
     */
    val value: Optional<V>
        get() = Optional.ofNullable(valueOrNull)

    val startTime: LocalDateTime
        get() = interval.start

    val endTime: LocalDateTime
        get() = interval.end

    protected abstract fun newBuilder(): B

    /**
     * A copy keeps the value and the other end, and changes only this end.
     */
    fun withStartTime(start: LocalDateTime): E =
        newBuilder().value(valueOrNull).interval(Interval(start, interval.end)).build()

    fun withEndTime(end: LocalDateTime): E =
        newBuilder().value(valueOrNull).interval(Interval(interval.start, end)).build()

    override fun toString(): String = "${javaClass.simpleName}{$interval, value=$valueOrNull}"

    /**
     * Without a start the event is already under way; without an end it never ends.
     */
    @Suppress("UNCHECKED_CAST")
    abstract class Builder<E : Event<E, V, B>, V : Any, B : Builder<E, V, B>> {
        /**
         * MIN and MAX are the open ends: already under way, and never ending.
         */
        protected var start: LocalDateTime = LocalDateTime.MIN
        protected var end: LocalDateTime = LocalDateTime.MAX
        protected var value: V? = null

        /**
         * Returns this cast to B, so each concrete builder must name itself as B.
         */
        fun start(start: LocalDateTime): B = apply { this.start = start } as B

        fun end(end: LocalDateTime): B = apply { this.end = end } as B

        fun interval(interval: Interval): B = apply {
            start = interval.start
            end = interval.end
        } as B

        fun value(value: V?): B = apply { this.value = value } as B

        abstract fun build(): E
    }
}
