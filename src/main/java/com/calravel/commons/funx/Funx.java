package com.calravel.commons.funx;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Small functional helpers: an optional with a few more operations, and matching a value by its
 * class.
 */
public final class Funx {
    private Funx() {}

    /**
     * A null value gives an empty Opt.
     */
    public static <T> Opt<T> optional(T value) {
        return new Opt<>(value);
    }

    public static <T> Match<T> match(T value) {
        return new Match<>(value);
    }

    /** A value that may be absent (null). */
    public static final class Opt<T> {
        private final T value;

        private Opt(T value) {
            this.value = value;
        }

        public Opt<T> filter(Predicate<? super T> predicate) {
            // A null value never reaches the predicate; a failing test gives an empty Opt, not
            // this one.
            return value != null && predicate.test(value) ? this : new Opt<>(null);
        }

        public Opt<T> filterNot(Predicate<? super T> predicate) {
            // A null value still gives an empty Opt, because filter checks for null before the
            // negated test.
            return filter(predicate.negate());
        }

        public <R> Opt<R> map(Function<? super T, ? extends R> mapper) {
            // The mapper is skipped for null, and a mapper that returns null also gives an empty
            // Opt.
            return new Opt<>(value == null ? null : mapper.apply(value));
        }

        public T orNull() {
            return value;
        }

        public Optional<T> toJava() {
            // Empty when the value is null.
            return Optional.ofNullable(value);
        }

        public Optional<T> toJavaOptional() {
            return toJava();
        }
    }

    /** A value to match against classes. */
    public static final class Match<T> {
        private final T value;

        private Match(T value) {
            this.value = value;
        }

        /** Matches when the value is an instance of the class. */
        public Case<T> is(Class<?> cls) {
            // A null value matches no class, since isInstance(null) is false.
            return new Case<>(value, cls.isInstance(value));
        }
    }

    public static final class Case<T> {
        private final T value;
        private final boolean matches;

        private Case(T value, boolean matches) {
            this.value = value;
            this.matches = matches;
        }

        /** The mapped value when the case matches, otherwise nothing. */
        public <R> Opt<R> yield(Function<? super T, ? extends R> mapper) {
            // The mapper runs only on a match; a null result also gives an empty Opt.
            return new Opt<>(matches ? mapper.apply(value) : null);
        }
    }
}
