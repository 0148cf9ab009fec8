package com.calravel.commons.func;

/** An action on one value, usable wherever annimon Stream takes a Consumer. */
public interface Consumer<T> extends com.annimon.stream.function.Consumer<T> {
}
