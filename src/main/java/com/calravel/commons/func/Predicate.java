package com.calravel.commons.func;

/** A test of one value, usable wherever annimon Stream takes a Predicate. */
public interface Predicate<T> extends com.annimon.stream.function.Predicate<T> {
}
