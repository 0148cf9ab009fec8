/*
 * Holds three values and equals another triple when all three elements match position by position
 * by Objects.equals, nulls included.
 */
package com.calravel.commons.func;

import java.util.Objects;

/** An immutable triple of values. */
public class Tuple3<A, B, C> {
    private final A a;
    private final B b;
    private final C c;

    public Tuple3(A a, B b, C c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public A get1() {
        return a;
    }

    public B get2() {
        return b;
    }

    public C get3() {
        return c;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tuple3)) return false;
        Tuple3<?, ?, ?> other = (Tuple3<?, ?, ?>) o;
        // For example, (1, null, x) equals (1, null, x) but not (null, 1, x), because order
        // matters.
        return Objects.equals(a, other.a) && Objects.equals(b, other.b) && Objects.equals(c, other.c);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b, c);
    }

    @Override
    public String toString() {
        // Prints as (a, b, c), with a null element written as null.
        return "(" + a + ", " + b + ", " + c + ")";
    }
}
