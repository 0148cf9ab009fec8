/*
 * Bridges this package's functional types to java.util ones. toJava adapts a Function by method
 * reference and fails fast on null, and tuplesIntoMap collects pairs with Collectors.toMap, which
 * throws on duplicate keys.
 */
package com.calravel.commons.func;

import java.util.Objects;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import java.util.Map;

public class JavaInterops {


    public static <T, R> java.util.function.Function<T, R> toJava(final Function<T, R> func) {
        Objects.requireNonNull(func);
        return func::apply;
    }


    public static <K, V> Collector<Tuple2<K, V>, ?, Map<K, V>> tuplesIntoMap() {
        return Collectors.toMap(t -> t.get1(), t -> t.get2());
    }
}
