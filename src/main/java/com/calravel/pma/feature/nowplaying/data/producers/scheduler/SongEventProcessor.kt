/*
 * Turns a stream of song events into a list of events that do not overlap, with dummy "no song"
 * events filling long gaps. process drops or widens events by their interval, sorts them by
 * interval, then folds them one by one into a LinkedList with intersectWithDequeLast, so each
 * later event trims or replaces what it overlaps at the tail. insertNoSongEvents then walks that
 * list and adds a dummy event after every gap longer than NpService.threshold. insertOverList is a
 * separate, iterator-based way to splice one event into an ordered list.
 */
package com.calravel.pma.feature.nowplaying.data.producers.scheduler

import com.annimon.stream.Stream
import com.annimon.stream.function.BiFunction
import com.annimon.stream.function.Function
import com.calravel.pma.feature.nowplaying.data.NpService
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.data.events.SongEvent
import java.util.LinkedList
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

object SongEventProcessor {
    fun removeOld(songEventStream: Stream<SongEvent>): Stream<SongEvent> {
        val now = LocalDateTime.now()
        // An event that ends exactly now is dropped too, since isAfter is strict.
        return songEventStream.filter { event -> event.endTime.isAfter(now) }
    }

    //todo - I think all of these Streams are unecessary
    fun process(songs: Stream<SongEvent>): List<SongEvent> {

        val events = songs.flatMap(object : Function<SongEvent, Stream<SongEvent>> {
            override fun apply(e: SongEvent): Stream<SongEvent> {
                return SongEventProcessor.treatTimeIntervals(e)
            }
        }).sortBy { it.interval }
            .reduce(
                LinkedList<SongEvent>(),
                BiFunction<LinkedList<SongEvent>, SongEvent, LinkedList<SongEvent>> { stack, b ->
                    SongEventProcessor.intersectWithDequeLast(stack, b)
                })!!
        // Gaps are measured only after the fold, because trimming changes events' start and end
        // times.
        insertNoSongEvents(events, NpService.threshold)
        return events

    }

    // Inserts a "no song" event after each gap between consecutive events that exceeds the threshold.
    fun insertNoSongEvents(events: LinkedList<SongEvent>, threshold: Duration): LinkedList<SongEvent> {
        val iterator = events.listIterator()
        if (iterator.hasNext()) {
            var prev = iterator.next()
            while (iterator.hasNext()) {
                val current = iterator.next()
                // Only a gap strictly longer than the threshold counts. With a 5-minute threshold,
                // an event ending 10:00 and the next starting 10:07 gets a dummy starting 10:05. A
                // gap of exactly 5 minutes gets none.
                if (Duration.between(prev.endTime, current.startTime) > threshold) {
                    // next() has already returned current, so previous() steps back before it. add
                    // then puts the dummy between prev and current, and next() passes current
                    // again so the loop continues after it.
                    iterator.previous()
                    iterator.add(nosongAfter(prev, threshold))
                    iterator.next()
                }
                prev = current
            }
        }
        return events
    }

    /**
     * The dummy starts threshold after the event ends; no end time is set here.
     */
    fun nosongAfter(event: SongEvent, threshold: Duration): SongEvent {
        return SongEvent.Builder()
            .start(event.endTime.plus(threshold))
            .value(SongInfo.DUMMY)
            .build()
    }

    /**
     * Java-callable overload using the default threshold; a null event throws.
     */
    @JvmStatic
    fun nosongAfter(event: SongEvent?): SongEvent {
        return nosongAfter(event!!, NpService.threshold)
    }

    private fun treatTimeIntervals(e: SongEvent): Stream<SongEvent> {
        val end = e.interval.end
        val start = e.interval.start
        // An end of LocalDateTime.MIN removes the event. A zero-length event is widened to one
        // minute, so 12:00–12:00 becomes 12:00–12:01.
        return if (end.isEqual(LocalDateTime.MIN)) {
            Stream.empty()
        } else if (start == end) {
            Stream.of<SongEvent>(
                e.withEndTime(
                    start.plusMinutes(
                        1
                    )
                )
            )
        } else {
            Stream.of<SongEvent>(e)
        }
    }

    /**
     * Fold step for process. Events arrive in sorted order, and b is compared only with what is at
     * the tail of the stack.
     */
    fun intersectWithDequeLast(stack: LinkedList<SongEvent>, b: SongEvent): LinkedList<SongEvent> {
        //todo - this should be immutable
        val bInterval = b.interval
        val end = bInterval.end
        val start = bInterval.start
        if (stack.isEmpty()) {
            stack.push(b)
            return stack
        } else {
            // Events still on the stack that lie inside b are dropped, because b replaces them;
            // if every event is inside b, b alone is left on the stack.
            while (stack.isNotEmpty() && stack.peekLast().interval.insideOf(bInterval)) {
                stack.pollLast()
            }
            if (stack.isEmpty()) {
                stack.addLast(b)
                return stack
            }
            // a is the last remaining event that is not inside b. Its part before b is kept, then
            // b, then its part after b. For a 10:00–11:00 and b 10:20–10:30, this gives a
            // 10:00–10:20, then b, then a 10:30–11:00.
            val a = stack.pollLast()
            val aInterval = a.interval
            if (aInterval.start.isBefore(bInterval.start)) {
                if (aInterval.end.isAfter(start)) {
                    stack.addLast(a.withEndTime(start))
                } else {
                    stack.addLast(a)
                }
            }
            stack.addLast(b)
            if (aInterval.end.isAfter(bInterval.end)) {
                if (aInterval.start.isBefore(end)) {
                    stack.addLast(a.withStartTime(end))
                } else {
                    stack.addLast(a)
                }
            }
            return stack
        }
    }

    /**
     * Finds the first element ending after b's start and keeps only the part of it before b. It
     * then puts b in, removes each following element that ends by b's end, and keeps the tail of
     * the one that reaches past b. If no element ends after b's start, b is appended.
     */
    fun insertOverList(list: LinkedList<SongEvent>, b: SongEvent): LinkedList<SongEvent> {
        val iterator = list.listIterator()
        val bInterval = b.interval
        val end = bInterval.end
        val start = bInterval.start
        var overA: SongEvent? = null
        var overlaping = false
        while (iterator.hasNext() && !overlaping) {
            overA = iterator.next()
            overlaping = overA.interval.end.isAfter(start)
        }
        if (overlaping) {
            iterator.remove()
            if (overA!!.interval.start.isBefore(start)) {
                iterator.add(overA.withEndTime(start))
            }
            iterator.add(b)

            var ends = overA.interval.end
            // This loop is skipped when the first overlapping element already ends after b, so
            // only its tail is re-added.
            while (!ends.isAfter(end) && iterator.hasNext()) {
                overA = iterator.next()
                iterator.remove()
                ends = overA.interval.end
            }
            if (ends.isAfter(end)) {
                if (overA!!.interval.start.isBefore(end)) {
                    iterator.add(overA.withStartTime(end))
                } else {
                    iterator.add(overA)
                }
            }
        } else {
            iterator.add(b)
        }
        return list
    }
}
