/*
 * Creates pairs and triples through overloads of of, with the element types inferred from the
 * arguments.
 */
package com.calravel.commons.func;

/** Factory of the fixed-size tuples. */
public final class Tuple {
    private Tuple() {}

    public static <A, B> Tuple2<A, B> of(A a, B b) {
        return new Tuple2<>(a, b);
    }

    public static <A, B, C> Tuple3<A, B, C> of(A a, B b, C c) {
        return new Tuple3<>(a, b, c);
    }
}
