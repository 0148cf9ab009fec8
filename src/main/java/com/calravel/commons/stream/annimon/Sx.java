/*
 * Gives small combinators over annimon Exceptional, Optional and Stream, most returned as Function
 * objects for use with map or custom chains. Several of them read a stream through its iterator so
 * that the first element can be inspected without buffering the rest.
 */
package com.calravel.commons.stream.annimon;

import com.annimon.stream.Exceptional;
import com.annimon.stream.IntPair;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.IndexedFunction;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;

import java.util.Iterator;

public class Sx {
    public static <T, R> Function<Exceptional<T>, Exceptional<R>> flatMap(Function<T, Exceptional<R>> function) {
        return (seed -> {
            // When isPresent is false, the same instance is returned cast to the new type, so its
            // exception passes through unchanged.
            if(seed.isPresent()) {
                return function.apply(seed.get());
            }
            else {
                return (Exceptional<R>) seed;
            }
        });
    }

    public static <T> Function<Stream<T>, Optional<Tuple2<T, Stream<T>>>> splitHeadTail() {
        return stream -> {
            // The head is taken from the iterator and the tail is a stream over that same
            // iterator, so the input stream and the tail can each be consumed only once.
            Iterator<? extends T> iter = stream.iterator();
            if(iter.hasNext()) {
                return Optional.of(Tuple.of(iter.next(), Stream.of(iter)));
            }
            else {
                return Optional.empty();
            }
        };
    }

    public static <T, R> Function<Stream<T>, R> singleOrAll(Function<? super T, ? extends R> singleMapper, Function<? super Stream<T>, ? extends R> multipleMapper) {
        return (seq) -> {
            Iterator<? extends T> iter = seq.iterator();
            // An empty input still goes to multipleMapper, as an empty stream.
            if(!iter.hasNext()) {
                return multipleMapper.apply(Stream.empty());
            }

            T top = iter.next();
            if(!iter.hasNext()) {
                return singleMapper.apply(top);
            }

            // Two or more elements: the element already read is put back in front, so [a, b, c]
            // reaches multipleMapper as a, b, c.
            return multipleMapper.apply(Stream.concat(Stream.of(top), Stream.of(iter)));
        };
    }

    public static <T> Stream<T> toStreamOfNullable(Exceptional<T> maybe) {
        // A null value or an Exceptional holding an exception both end up as an empty stream.
        return maybe
                .map(Stream::ofNullable)
                .getOrElse(Stream::empty);
    }

    public static <T, R> Function<Stream<IntPair<Optional<T>>>, Stream<R>> yieldForIntPair(IndexedFunction<? super T, ? extends R> function) {
        // Pairs whose Optional is empty are dropped, and the others are mapped together with their
        // int index.
        return stream -> stream
                .map(p -> p.getSecond()
                    .map(e -> function.apply(p.getFirst(), e))
                )
                .flatMap(Optional::stream);
    }

    public static <T, R> Function<Optional<T>, Optional<Tuple2<T, R>>> zipMap(Function<T, R> f2) {
        // An empty Optional stays empty; a present value v becomes (v, f2(v)).
        return maybeValue -> maybeValue.map(value -> Tuple.of(value, f2.apply(value)));
    }
}
