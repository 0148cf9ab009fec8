/*
 * Holds two values and equals another pair when both elements match by Objects.equals, nulls
 * included, with a hash that agrees with that equality.
 */
package com.calravel.commons.func;

import java.util.Objects;

/** An immutable pair of values. */
public class Tuple2<A, B> {
    private final A a;
    private final B b;

    public Tuple2(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public A get1() {
        return a;
    }

    public B get2() {
        return b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also admits subclasses and pairs of any element types, so only the elements
        // decide.
        if (!(o instanceof Tuple2)) return false;
        Tuple2<?, ?> other = (Tuple2<?, ?>) o;
        return Objects.equals(a, other.a) && Objects.equals(b, other.b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b);
    }

    @Override
    public String toString() {
        return "(" + a + ", " + b + ")";
    }
}
