package com.calravel.commons.collect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.Stream;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.calravel.commons.func.Function2;
import com.calravel.commons.func.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

public class CollectionUtils {
    @NonNull
    public static <T, R, V> List<T> findClosest(R reference, Iterable<T> possibilities, Function2<R, T, V> measureClosest, Comparator<V> measureComparator) {
        Iterator<T> it = possibilities.iterator();
        if (it.hasNext()) {
            T min = it.next();
            if (it.hasNext()) {
                return closestImpl(reference, min, it, measureClosest, measureComparator);
            } else {
                return Lists.newArrayList(min);
            }
        } else
            return Collections.emptyList();
    }

    /**
     * Precondition: it has at least one more element, since the do-while calls next() before
     * testing hasNext().
     */
    private static <T, R, V> List<T> closestImpl(R reference, T min, Iterator<T> it, Function2<R, T, V> measureClosest, Comparator<V> measureComparator) {
        V minDist = measureClosest.apply(reference, min);

        final List<T> targetContainer = new ArrayList<>(5);
        targetContainer.add(min);

        do {
            final T item = it.next();
            final V nextDist = measureClosest.apply(reference, item);
            // A positive compare means the new item is strictly closer, so earlier ties are
            // dropped; e.g. distances 3,1,1,2 keep the two items at 1.
            final int compare = measureComparator.compare(minDist, nextDist);
            if (compare > 0) {
                targetContainer.clear();
                targetContainer.add(item);
                minDist = nextDist;
            } else if (compare == 0) {
                // equals
                targetContainer.add(item);
            }
        } while (it.hasNext());

        return targetContainer;
    }

    /**
     * Returns the prefix before the first match, excluding the match; if nothing matches, all
     * items are copied.
     */
    public static <T> ArrayList<T> filterFirst(Iterable<T> sourceItems, Predicate<T> predicate) {
        ArrayList<T> targetItems = new ArrayList<>();
        for (T sourceItem : sourceItems) {
            if (predicate.apply(sourceItem)) {
                break;
            }
            targetItems.add(sourceItem);
        }
        return targetItems;
    }

    /**
     * @return an element from coll1 which matches with a first element from coll2 which in turn matches
     * to this first element from coll1.
     * <b>NOTE</b> that coll2 is in outer loop.
     */
    @Nullable
    public static <X, Y> X firstMatch(Iterable<X> coll1, Iterable<Y> coll2, Function2<X, Y, Boolean> matcher) {
        // coll1 is iterated again for each y, so it must be re-iterable; cost is size(coll1) times
        // size(coll2) matcher calls in the worst case.
        for (Y y : coll2) {
            for (X x : coll1) {
                if (matcher.apply(x, y)) {
                    return x;
                }
            }
        }
        return null;
    }

    @NonNull
    public static <X, Y> Optional<X> firstMatchOpt(Iterable<X> coll1, Iterable<Y> coll2, Function2<X, Y, Boolean> matcher) {
        for (Y y : coll2) {
            for (X x : coll1) {
                if (matcher.apply(x, y)) {
                    return Optional.of(x);
                }
            }
        }
        return Optional.absent();
    }

    /**
     * @param collection collection
     * @param stopElemPredicate stoppig predicate specifies the place. It may refer to the same members than predicate.
     * @return removed elements
     */
    @NonNull
    public static <T> List<T> removeUntil(Collection<T> collection, Predicate<? super T> predicate,
                                          Predicate<? super T> stopElemPredicate) {
        // removeAll drops every element equal to a removed one, including equal copies after the
        // stop element, so duplicates can shrink the collection by more than the returned size.
        List<T> removed = Stream.of(collection)
                .takeUntil(stopElemPredicate)
                .filter(predicate)
                .toList();

        collection.removeAll(removed);
        return removed;
    }

    /**
     * For sorted sequences
     * @return all removed items. They are never equal to stop element.
     */
    public static <T> List<T> removeFirstSeries(Collection<T> collection, Predicate<? super T> predicate) {
        // Only the first contiguous run of matches is taken; e.g. predicate "even" on 1,2,4,5,6
        // returns 2,4 and leaves 6.
        List<T> res = Stream.of(collection)
                .dropWhile(predicate.negate())
                .takeWhile(predicate)
                .toList();

        collection.removeAll(res);
        return res;
    }

    /**
     * @param sourceList not mutated, a copy is used
     * @param targetList not mutated, a copy is used
     * @param proxyList multimerging accumulator
     * @return a new merged list
     */
    public static <T> List<T> merge(final List<? extends T> sourceList, final List<? extends T> targetList,
                                     final List<? extends T> proxyList) {
        /*
            ++ don't mutate sourceList, targetList and proxyList ++
            Check equality, optimization.
         */
        if (sourceList.isEmpty()) {
            return new ArrayList<>(targetList);
        } else if (sourceList.equals(proxyList)) {
            return new ArrayList<>(targetList);
        }

        // mutable
        List<T> remainingTarget = new ArrayList<>(targetList);
        List<T> sourceCopy = new ArrayList<>(sourceList);
        List<T> proxyCopy = new ArrayList<>(proxyList);
        final ArrayList<T> targetCopy = new ArrayList<>(sourceCopy.size() + remainingTarget.size());

        // An item stops a series once it is no longer in sourceCopy; because each source item is
        // removed as it is visited, this marks target items the source walk has not yet covered.
        final Predicate<T> stopPredicate = item -> !sourceCopy.contains(item);

        // tag, that we got inside new series
        boolean seenNew = false;
        Iterator<T> it = sourceCopy.iterator();
        while (it.hasNext()) {
            final T t = it.next();
            final boolean included = remainingTarget.contains(t);
            // inserts are ignored if they were seen & deleted earlier than added new
            final boolean deletedEarlier = proxyCopy.contains(t);
            // A source item absent from the target is inserted unless proxyList already held it,
            // which marks it as deleted earlier.
            if (included || !deletedEarlier) {
                if (!included) {
                    if (!seenNew) {
                        // catch up old series during new series load
                        final List<T> removed = removeFirstSeries(remainingTarget, stopPredicate);
                        seenNew = true;
                        targetCopy.addAll(removed);
                    }
                    targetCopy.add(t);
                } else {
                    if (seenNew) {
                        seenNew = false;
                    }
                    // Copies target items up to, but not including, t; t itself is not added, and
                    // stays in remainingTarget.
                    targetCopy.addAll(removeUntil(remainingTarget, stopPredicate, t::equals));
                }
            }
            // Removing the visited item keeps stopPredicate in step with the walk.
            it.remove();
        }
        targetCopy.trimToSize();
        return targetCopy;
    }

    @NonNull
    public static <T> List<T> sub(Collection<? extends T> source, Collection<? extends T> exclusions) {
        // Membership is tested with exclusions.contains, so a List exclusion costs a linear scan
        // per element.
        if (exclusions.isEmpty()) {
            return new ArrayList<>(source);
        }
        ArrayList<T> list = new ArrayList<>();
        for (T t : source) {
            if (!exclusions.contains(t)) {
                list.add(t);
            }
        }
        return list;
    }

    /** Returns items of coll1 whose projection is not among the projections of projColl2. */
    public static <T, P> List<T> subByProjection(Collection<? extends T> coll1, Collection<? extends T> projColl2,
                                            Function<? super T, P> proj) {
        // Projections are hashed, so proj must return values with consistent equals and hashCode.
        if (projColl2.isEmpty()) {
            return new ArrayList<>(coll1);
        }
        HashSet<P> projVal = new HashSet<>(projColl2.size());
        for (T t : projColl2) {
            projVal.add(proj.apply(t));
        }
        List<T> result = new ArrayList<>(coll1.size());
        for (T t : coll1) {
            if (!projVal.contains(proj.apply(t))) {
                result.add(t);
            }
        }
        return result;
    }

    /** Returns the last value */
    public static <T> Stream<T> last (List<? extends T> ts) {
        if (ts.isEmpty()) {
            return Stream.empty();
        }
        return Stream.of(ts.get(ts.size() - 1));
    }

    /** Returns the last value for each group */
    public static <T> List<T> groupByAndTakeLast(List<T> items, com.annimon.stream.function.Function<T,?> keyExtr) {
        // Output order follows groupBy's map order, not the first appearance of each key.
        return Stream.of(items)
                .groupBy(keyExtr)
                .flatMap(e-> last(e.getValue()))
                .toList();
    }

}
