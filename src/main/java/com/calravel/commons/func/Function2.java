package com.calravel.commons.func;

/** A function of two arguments, usable wherever annimon Stream takes a BiFunction. */
public interface Function2<T, U, R> extends com.annimon.stream.function.BiFunction<T, U, R> {
}
