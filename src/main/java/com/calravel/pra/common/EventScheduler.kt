package com.calravel.pra.common

import com.annimon.stream.OptionalLong
import com.calravel.common.collect.AutoMap
import com.calravel.commons.func.Function
import com.calravel.pma.feature.nowplaying.data.events.Event
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

/**
 * Schedule one or more events. Each event is emitted at its start time. Subscribe to
 * some or all events, scheduled or not. The interface provides a listener with type safety.
 */
class EventScheduler @JvmOverloads constructor(private val scheduler: Scheduler = Schedulers.computation()) {

    /**
     * Schedule the provided [event] and set it in motion.
     */
    fun schedule(event: Event<*, *, *>) {
        // Events already past their end are never scheduled or counted.
        scheduleDelayOf(event).ifPresent { delay: Long ->
            val eventCount = eventCount[event.javaClass]
            // Counted before the timer starts, so contains() reports the event as pending straight
            // away.
            eventCount.incrementAndGet()
            requestsToSchedule.add(
                Single.timer(delay, TimeUnit.MILLISECONDS, scheduler)
                    .map<Any> { _ -> eventCount.decrementAndGet(); event }
                    .subscribe { o: Any? -> events.onNext(event) })
        }
    }

    /**
     * Add an event handler of the provided [eventType]. Handle each event on the provided [listenerScheduler].
     */
    fun <T : Event<*, *, *>> listenFor(eventType: Class<T>, listenerScheduler: Scheduler, eventHandler: Function<T, Disposable>): EventScheduler {
        // Each handler sees only events of its own type, delivered on its own scheduler.
        requestsToListen.add(events.ofType(eventType)
            .observeOn(listenerScheduler)
            .subscribe { event -> listenerCallbacks.add(eventHandler.apply(event)) })
        return this
    }

    /** Determine whether the provided type of Event is scheduled to be run in this EventScheduler. */
    operator fun contains(eventClass: Class<out Event<*, *, *>?>): Boolean {
        return eventCount[eventClass].get() > 0
    }

    /** Remove all scheduled and executing events. */
    fun disposeAll() {
        // After clearing, counts start again from zero for new events of any type.
        eventCount.clear()
        requestsToListen.dispose()
        // A disposed CompositeDisposable disposes anything added later, so this instance cannot
        // schedule again after disposeAll().
        requestsToSchedule.dispose()
        listenerCallbacks.dispose()
    }

    /** Remove only the scheduled events. */
    fun clearEvents() {
        eventCount.clear()
        // clear() cancels pending timers yet keeps the container usable, unlike dispose().
        requestsToSchedule.clear()
    }

    /** Disposable containers. */
    private val requestsToListen = CompositeDisposable()
    private val requestsToSchedule = CompositeDisposable()
    private val listenerCallbacks = CompositeDisposable()
    /**
     * A BehaviorSubject replays the latest event, so a handler added later still gets the most
     * recent one of its type.
     */
    private val events: BehaviorSubject<Event<*, *, *>> = BehaviorSubject.create()
    /**
     * Any class asked about gets its own counter at zero.
     */
    private val eventCount = AutoMap { _: Class<out Event<*, *, *>?> -> AtomicInteger(0) }

    companion object {
        /**
         * Return the number of milliseconds until the start of this event. If the event has already
         * started but not yet ended, return 0. If the event is past its end date, return an empty
         * [OptionalLong].
         *
         * @param event to scan
         * @return a delay until next start
         */
        internal fun scheduleDelayOf(event: Event<*, *, *>): OptionalLong {
            val currentTime = LocalDateTime.now()
            // An event whose end is exactly now counts as ended.
            return if (currentTime.isBefore(event.interval.end)) {
                val start = event.interval.start
                if (currentTime.isBefore(start)) {
                    val interval = Duration.between(currentTime, start)
                    // Example: now 10:00:00 and start 10:00:05 give a delay of 5000 ms.
                    OptionalLong.of(interval.toMillis())
                } else {
                    // An event already under way fires at once.
                    OptionalLong.of(0)
                }
            } else {
                OptionalLong.empty()
            }
        }
    }
}
