/*
 * Models the state of a task as one of four immutable variants: idle, running with an optional
 * progress update, success with data, or failure with an error. Instances come only from the
 * static factories. Each variant returns its own payload and throws IllegalStateException from the
 * getters of the other payloads, so callers check isRunning, isSuccess, isFailed or isIdle first.
 * Callers can also use map and the doIf methods, which branch on the state and return this for
 * chaining.
 */
package com.calravel.pma.feature.messagerecording.data.util;

import java.util.function.Consumer;
import java.util.function.Function;

public abstract class Computation<U, T, E> {

    public abstract boolean isRunning();

    public abstract boolean isSuccess();

    public abstract boolean isFailed();

    public abstract boolean isIdle();

    /**
     * All variants use this to build the exception that their unsupported getters throw.
     */
    static IllegalStateException error(String msg) {
        return new IllegalStateException(msg);
    }

    /**
     * Because this constructor is private, only the nested variants can extend this class, and in
     * each of them exactly one of the four state checks returns true.
     */
    private Computation(){
    }

    public static <U, T, E> Computation<U, T, E> idle() {
        return new Idle<>();
    }

    public static <U, T, E> Computation<U, T, E> running(U update) {
        return new Running<>(update);
    }

    public static <U, T, E> Computation<U, T, E> success(T data) {
        return new Success<>(data);
    }

    public static <U, T, E> Computation<U, T, E> failure(E err) {
        return new Failure<>(err);
    }

    /**
     * Shorthand for a running state with no progress payload; getUpdate then returns null.
     */
    public static <T, E> Computation<Void, T, E> running() {
        return new Running<>(null);
    }

    /**
     * Shorthand for a success with no data; getData then returns null.
     */
    public static <U, E> Computation<U, Void, E> success() {
        return new Success<>(null);
    }

    public abstract U getUpdate();

    public abstract T getData();

    public abstract E getError();

    /**
     * Idle and running both count as not completed.
     */
    public boolean isCompleted() {
        return isSuccess() || isFailed();
    }

    public boolean isNotRunning() {
        return !isRunning();
    }

    /**
     * Only success data is transformed; idle stays idle, running keeps its update and failure keeps
     * its error.
     */
    public <R> Computation<U, R, E> map(Function<? super T, ? extends R> f) {
        // The other branches build a new variant instead of returning this, because the data type
        // parameter changes from T to R.
        if (isIdle()) {
            return new Idle<>();
        } else if (isRunning()) {
            return new Running<>(getUpdate());
        } else if (isFailed()) {
            return new Failure<>(getError());
        } else return new Success<>(f.apply(getData()));
    }

    /**
     * Unlike the doIf methods, this consumer runs in every state and receives true only when
     * running, false otherwise.
     */
    public Computation<U, T, E> doForRunning(Consumer<Boolean> consumer) {
        consumer.accept(isRunning());
        return this;
    }

    /**
     * For a running state made by running() with no argument, the consumer receives null.
     */
    public Computation<U, T, E> doIfRunning(Consumer<? super U> consumer) {
        if (isRunning()) {
            consumer.accept(getUpdate());
        }
        return this;
    }

    public Computation<U, T, E> doIfRunning(Runnable callback) {
        if (isRunning()) {
            callback.run();
        }
        return this;
    }

    public Computation<U, T, E> doIfSuccess(Consumer<? super T> consumer) {
        if (isSuccess()) {
            consumer.accept(getData());
        }
        return this;
    }

    public Computation<U, T, E> doIfFailure(Consumer<? super E> consumer) {
        if (isFailed()) {
            consumer.accept(getError());
        }
        return this;
    }

    /**
     * Runs for both success and failure, and never for idle or running.
     */
    public Computation<U, T, E> doIfCompleted(Runnable callback) {
        if (isCompleted()) {
            callback.run();
        }
        return this;
    }

    private static final class Idle<U, T, E> extends Computation<U, T, E> {

        Idle() {
        }

        public U getUpdate() {
            throw error("No updates");
        }

        public T getData() {
            throw error("No data yet");
        }

        public E getError() {
            throw error("No error");
        }

        @Override
        public String toString() {
            // The idle state prints as Empty, not Idle.
            return "Empty";
        }

        public boolean isRunning() {
            return false;
        }

        public boolean isSuccess() {
            return false;
        }

        public boolean isFailed() {
            return false;
        }

        public boolean isIdle() {
            return true;
        }
    }

    /**
     * Holds the progress update, which may be null.
     */
    private static final class Running<U, T, E> extends Computation<U, T, E> {

        private final U update;

        Running(U update) {
            this.update = update;
        }

        public U getUpdate() {
            return update;
        }

        public T getData() {
            throw error("No data yet");
        }

        public E getError() {
            throw error("No error");
        }

        @Override
        public String toString() {
            return "Running(" + update + ")";
        }

        public boolean isRunning() {
            return true;
        }

        public boolean isSuccess() {
            return false;
        }

        public boolean isFailed() {
            return false;
        }

        public boolean isIdle() {
            return false;
        }

    }

    private static final class Success<U, T, E> extends Computation<U, T, E> {

        private final T data;

        Success(T data) {
            this.data = data;
        }

        public U getUpdate() {
            throw error("No update");
        }

        public T getData() {
            return data;
        }

        public E getError() {
            throw error("No error");
        }

        @Override
        public String toString() {
            return "Success(" + data + ")";
        }

        public boolean isRunning() {
            return false;
        }

        public boolean isSuccess() {
            return true;
        }

        public boolean isFailed() {
            return false;
        }

        public boolean isIdle() {
            return false;
        }
    }

    private static final class Failure<U, T, E> extends Computation<U, T, E> {

        private final E err;

        Failure(E err) {
            this.err = err;
        }

        public U getUpdate() {
            throw error("No update");
        }

        /**
         * Asking a failure for its data throws with the bare message "error"; read getError
         * instead.
         */
        public T getData() {
            throw error("error");
        }

        public E getError() {
            return err;
        }

        @Override
        public String toString() {
            return "Failure(" + err + ")";
        }

        public boolean isRunning() {
            return false;
        }

        public boolean isSuccess() {
            return false;
        }

        public boolean isFailed() {
            return true;
        }

        public boolean isIdle() {
            return false;
        }
    }
}
