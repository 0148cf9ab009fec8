/*
 * Models an operation in one of four states: idle, running with a progress update, succeeded with
 * data, or failed with an error. Each state is a private nested subclass whose boolean queries
 * return fixed constants. Callers build a state with the static factories, query it with the isX
 * methods, and react through the doIf chain, which returns this so that calls can be strung
 * together. Accessors for a part the state lacks throw whatever LangUtils.error builds rather than
 * returning null, so getData must be called only after isSuccess is true. map relies on exactly
 * one of the four queries being true.
 */
package com.calravel.commons.func;

import com.annimon.stream.function.BooleanConsumer;

import static com.calravel.commons.lang.LangUtils.error;

public abstract class Computation<U, T, E> {

    public abstract boolean isFailed();

    public abstract boolean isSuccess();

    public abstract boolean isIdle();

    public abstract boolean isRunning();

    public abstract U getUpdate();

    public abstract T getData();

    public abstract E getError();

    /**
     * True only for Success and Failure; Idle and Running are not completed.
     */
    public boolean isCompleted() {
        return isSuccess() || isFailed();
    }

    public boolean isNotRunning() {
        return !isRunning();
    }

    /**
     * Private so that Idle, Running, Success and Failure are the only subclasses.
     */
    private Computation() { }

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
     * For computations with no progress payload; getUpdate then returns null.
     */
    public static <T, E> Computation<Void, T, E> running() {
        return new Running<>(null);
    }

    /**
     * For computations with no result value; getData then returns null.
     */
    public static <U, E> Computation<U, Void, E> success() {
        return new Success<>(null);
    }


    /**
     * Idle stays idle. Running keeps its update and Failure keeps its error, and the mapper
     * runs only for Success.
     */
    public <R> Computation<U, R, E> map(Function<? super T, ? extends R> mapper) {
        // Builds new instances instead of returning this because the data type parameter changes
        // from T to R. The checks run in order, so the mapper is reached only after idle, running
        // and failed are all ruled out.
        return isIdle()
                ? new Idle<>()
                : isRunning()
                ? new Running<>(getUpdate())
                : isFailed() ?
                new Failure<>(getError()) :
                new Success<>(mapper.apply(getData()));
    }

    /**
     * Unlike the doIf methods, this always calls the consumer, passing true while running and
     * false in every other state, e.g. to toggle a progress indicator.
     */
    public Computation<U, T, E> doForRunning(BooleanConsumer consumer) {
        consumer.accept(isRunning());
        return this;
    }

    public Computation<U, T, E> doIfRunning(Consumer<? super U> consumer) {
        if (isRunning())
            consumer.accept(getUpdate());
        return this;
    }

    public Computation<U, T, E> doIfRunning(Runnable action) {
        if (isRunning())
            action.run();
        return this;
    }

    public Computation<U, T, E> doIfSuccess(Consumer<? super T> consumer) {
        if (isSuccess())
            consumer.accept(getData());
        return this;
    }

    public Computation<U, T, E> doIfFailure(Consumer<? super E> consumer) {
        if (isFailed())
            consumer.accept(getError());
        return this;
    }

    /**
     * Runs after either success or failure, e.g. to hide a loading state whatever the outcome.
     */
    public Computation<U, T, E> doIfCompleted(Runnable action) {
        if (isCompleted())
            action.run();
        return this;
    }

    private static final class Idle<U, T, E> extends
            Computation<U, T, E> {
        @Override
        public boolean isFailed() {
            return false;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public boolean isIdle() {
            return true;
        }

        @Override
        public boolean isRunning() {
            return false;
        }

        @Override
        public U getUpdate() {
            throw error("No updates");
        }

        @Override
        public T getData() {
            throw error("No data yet");
        }

        @Override
        public E getError() {
            throw error("No error");
        }

        @Override
        public String toString() {
            // Idle prints as "Empty", not "Idle".
            return "Empty";
        }

    }

    private static final class Running<U, T, E> extends Computation<U, T, E> {
        private final U update;

        Running(U update) {
            this.update = update;
        }

        @Override
        public boolean isFailed() {
            return false;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public boolean isIdle() {
            return false;
        }

        @Override
        public boolean isRunning() {
            return true;
        }

        @Override
        public U getUpdate() {
            // Null when the state was built with the no-argument running().
            return update;
        }

        @Override
        public T getData() {
            throw error("No data yet");
        }

        @Override
        public E getError() {
            throw error("No error");
        }

        @Override
        public String toString() {
            return "Running(" + update + ")";
        }
    }


    private static final class Success<U, T, E> extends Computation<U, T, E> {
        private final T data;

        Success(T data) {
            this.data = data;
        }

        public boolean isFailed() {
            return false;
        }

        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public boolean isIdle() {
            return false;
        }

        @Override
        public boolean isRunning() {
            return false;
        }

        @Override
        public U getUpdate() {
            throw error("No update");
        }

        @Override
        public T getData() {
            return data;
        }

        @Override
        public E getError() {
            throw error("No error");
        }


        @Override
        public String toString() {
            return "Success(" + data + ")";
        }
    }

    private static final class Failure<U, T, E> extends Computation<U, T, E> {

        private final E err;

        Failure(E err) {
            this.err = err;
        }

        @Override
        public boolean isFailed() {
            return true;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public boolean isIdle() {
            return false;
        }

        @Override
        public boolean isRunning() {
            return false;
        }

        @Override
        public U getUpdate() {
            throw error("No update");
        }

        @Override
        public T getData() {
            // Unlike the other states' messages, this one reads only "error".
            throw error("error");
        }

        @Override
        public E getError() {
            return err;
        }

        @Override
        public String toString() {
            return "Failure(" + err + ")";
        }
    }


}
