package com.calravel.commons.func.trycatch;

import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

/**
 * The outcome of a call: its value, or the exception it threw.
 */
public final class Try<T> {

    /** A call that returns nothing and may throw. */
    public interface CheckedRunnable {
        void run() throws Exception;
    }

    private final T value;
    private final Exception exception;

    /**
     * A null exception means success, and then the value may still be null.
     */
    private Try(T value, Exception exception) {
        this.value = value;
        this.exception = exception;
    }

    public static <T> Try<T> of(Callable<T> call) {
        try {
            // Only Exception is caught; an Error reaches the caller.
            return new Try<>(call.call(), null);
        } catch (Exception e) {
            return new Try<>(null, e);
        }
    }

    public static Try<Void> run(CheckedRunnable call) {
        try {
            call.run();
            // A successful run holds a null value.
            return new Try<>(null, null);
        } catch (Exception e) {
            return new Try<>(null, e);
        }
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public boolean isFailure() {
        return exception != null;
    }

    /** The value of a successful call (may be null). */
    public T get() {
        if (exception != null) {
            // The message names the exception; getException gives the exception object itself.
            throw new NoSuchElementException("The call failed: " + exception);
        }
        return value;
    }

    /** The exception of a failed call, null after a successful one. */
    public Exception getException() {
        return exception;
    }
}
