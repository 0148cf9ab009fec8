/*
 * A generic in-memory list store plus static holders of shared stores for programs and station
 * schedules. Every write runs under one lock, builds a new list and swaps it into the volatile
 * field, so readers see a whole list without locking. Each published list is left unchanged
 * afterwards, so a stream or view taken earlier stays a stable snapshot. Schedules get their own
 * store per station id and day.
 */
package com.calravel.refactoring.persistence.mem;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.calravel.common.collect.AutoMap;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlinx.datetime.LocalDate;

/**
 * In-memory list store; writes take the lock and replace the list with a changed copy, reads go through the
 * volatile field without locking.
 */
public class MemoryStorage<T> {

    /**
     * The 50 is only the capacity of this first empty list; each write replaces it with a copy
     * sized to the content.
     */
    private volatile ArrayList<T> data = new ArrayList<>(50);
    private final Object lock = new Object();

    public Stream<T> stream() {
        return Stream.of(data);
    }

    public List<T> getAsList() {
        // A read-only view of the current snapshot; a later write swaps in another list, so this
        // view does not show that write.
        return Collections.unmodifiableList(data);
    }

    public void insert(T element) {
        synchronized (lock) {
            ArrayList<T> copy = new ArrayList<>(data);
            copy.add(element);
            data = copy;
        }
    }

    public Optional<T> get(int position) {
        // Reads the field once for the bound check and again for the element. An out-of-range
        // index, such as -1 or the size, gives empty.
        return isInBound(position) ? Optional.of(data.get(position)) : Optional.empty();
    }

    /**
     * Runs the action on a snapshot stream, then swaps in a new list, all under the lock, so no
     * other write runs between the read and the swap.
     */
    public void update(Function<Stream<T>, Stream<T>> action) {
        synchronized (lock) {
            // setAsList takes the same lock again, which Java allows because monitors are
            // reentrant, and copies the result into a fresh ArrayList.
            setAsList(action.apply(stream()).toList());
        }
    }

    public void delete(int position) {
        synchronized (lock) {
            // An out-of-range position is silently ignored and leaves the list as it was.
            if (isInBound(position)) {
                ArrayList<T> copy = new ArrayList<>(data);
                copy.remove(position);
                data = copy;
            }
        }
    }

    public void delete(Predicate<? super T> predicate) {
        update(tStream -> tStream.filterNot(predicate));
    }

    public void setAsList(List<T> list) {
        synchronized (lock) {
            data = new ArrayList<>(list);
        }
    }

    private boolean isInBound(int position) {
        return position >= 0 && position < data.size();
    }

    public static class Daos {

        public static final MemoryStorage<Program> programs = new MemoryStorage<>();
        public static final Map<Integer, Date> programViewDate = new HashMap<>();

        /**
         * Two levels keyed by station id, then by day, each built from the given factory lambdas.
         */
        private static final AutoMap<Integer, AutoMap<LocalDate, MemoryStorage<Schedule>>> schedules = new AutoMap<>(
            station -> new AutoMap<>(day -> new MemoryStorage<>())
        );

        public static MemoryStorage<Schedule> liveSchedule(int stationId, LocalDate day) {
            return schedules.get(stationId).get(day);
        }
    }
}
