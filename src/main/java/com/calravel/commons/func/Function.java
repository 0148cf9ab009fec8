package com.calravel.commons.func;

/** A function of one argument, usable wherever annimon Stream or RxJava takes one. */
public interface Function<T, R> extends com.annimon.stream.function.Function<T, R>,
        io.reactivex.rxjava3.functions.Function<T, R> {
    static <T> Function<T, T> identity() {
        return value -> value;
    }

    /** Applies {@code before} first, then this function to its result. */
    default <V> Function<V, R> compose(Function<? super V, ? extends T> before) {
        // before runs first: compose(g).apply(x) is apply(g.apply(x)).
        return value -> apply(before.apply(value));
    }
}
