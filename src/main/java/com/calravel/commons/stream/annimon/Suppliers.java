/*
 * Wraps stream and value suppliers so that their results are reused. memoizeStream copies each
 * element into a shared list as it passes through and, once a close handler sets a shared flag,
 * serves later streams from that list; memoize delegates to Guava's memoizing supplier.
 */
package com.calravel.commons.stream.annimon;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Supplier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Suppliers {
    public static <T> Supplier<Stream<T>> memoizeStream(Supplier<Stream<T>> supplier) {
        // Shared by every stream the returned supplier produces: elements are appended as they are
        // consumed, and later calls replay them.
        List<T> collected = new ArrayList<>(100);
        AtomicBoolean isCollected = new AtomicBoolean(false);
        return (() -> isCollected.get()
                ? Stream.of(collected)
                : Stream.concat(Stream.of(collected),
                supplier.get()
                        .peek(collected::add)
                        .onClose(() -> isCollected.set(true))
                )
        );
    }

    public static <T> Supplier<T> memoize(Supplier<T> supplier) {
        // Guava's memoize calls the wrapped supplier once, on the first get, and returns that same
        // result from then on.
        return com.google.common.base.Suppliers.memoize(supplier::get)::get;
    }
}
