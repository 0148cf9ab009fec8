package com.calravel.commons.func;

/** A test of one value, usable wherever annimon Stream takes a Predicate. */
public interface Predicate<T> extends com.annimon.stream.function.Predicate<T> {
    /**
     * Same as test, for callers that call apply.
     */
    default boolean apply(T value) {
        return test(value);
    }

    default Predicate<T> negate() {
        return value -> !test(value);
    }
}
