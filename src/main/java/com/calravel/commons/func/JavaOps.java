/*
 * Turns Optional-returning mappers into Stream-returning ones so they can be used with flatMap. A
 * present value becomes a one-element stream and an empty Optional becomes an empty stream, so
 * unmatched lookups simply drop out.
 */
package com.calravel.commons.func;

import java.util.Optional;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.Map;

public class JavaOps {

    private static <T> Stream<T> opt2stream(Optional<T> optional) {
        return optional.isPresent() ?  Stream.of(optional.get()) : Stream.empty();
    }

    public static <T, R> Function<T, Stream<R>> opt2stream(Function<T, Optional<R>> mapper) {
        return arg -> opt2stream(mapper.apply(arg));
    }


    private static <K, V> Collector<Map.Entry<K, V>, ?, Map<K, V>> entriesIntoMap() {
        return Collectors.toMap(e -> e.getKey(), e -> e.getValue());
    }

}
