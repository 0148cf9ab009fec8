/*
 * Gathers static helpers that treat null as empty, zero or false, and that compare and parse
 * values with null in place of failures. They raise errors of three kinds:
 * IllegalArgumentException for bad arguments, AssertionError for broken assumptions and
 * ApplicationErrorException for the app's own failures. The only state is the shared Units
 * instance.
 */
package com.calravel.commons.lang;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Null-tolerant helpers for values, checks and the errors the app raises. */
public final class LangUtils {
    private LangUtils() {}

    /** Error raised by the app's own checks. */
    public static class ApplicationErrorException extends RuntimeException {
        public ApplicationErrorException(String message) {
            super(message);
        }

        public ApplicationErrorException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Byte sizes. */
    public static final class Units {
        public int KB(int count) {
            // Binary units: KB(4) is 4096.
            return count * 1024;
        }

        public int MB(int count) {
            // MB(2) is 2 × 1024 × 1024 = 2097152.
            return count * 1024 * 1024;
        }
    }

    /**
     * Units has instance methods, so callers reach them through this one shared object, as in
     * units.MB(1).
     */
    public static final Units units = new Units();

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return !isEmpty(m);
    }

    public static boolean isNotEmpty(Object[] a) {
        return !isEmpty(a);
    }

    public static boolean isNotEmpty(int[] a) {
        return a != null && a.length > 0;
    }

    public static int intValue(Integer value) {
        // A null Integer counts as 0, so intValue(null) + 1 is 1.
        return value == null ? 0 : value;
    }

    public static boolean booleanValue(Boolean value) {
        // Only a true Boolean gives true; null counts as false.
        return value != null && value;
    }

    /** Compares with null before any value. */
    public static <T extends Comparable<? super T>> int compare(T lhs, T rhs) {
        // The identity check also makes two nulls equal, so the checks below only ever see one
        // null, and compare(null, 5) is -1, which puts nulls first.
        if (lhs == rhs) return 0;
        if (lhs == null) return -1;
        if (rhs == null) return 1;
        return lhs.compareTo(rhs);
    }

    public static boolean equals(Object lhs, Object rhs) {
        return Objects.equals(lhs, rhs);
    }

    /** The value, or the fallback where the value is null. */
    public static <T> T check(T value, T fallback) {
        return value != null ? value : fallback;
    }

    public static <T> List<T> listOrEmpty(List<T> list) {
        return list != null ? list : Collections.emptyList();
    }

    public static Integer parseInteger(String s) {
        // Surrounding whitespace is trimmed, so " 7 " gives 7; null or unparsable text throws.
        return Integer.valueOf(s.trim());
    }

    /** The number, or null where the text is none. */
    public static Integer parseIntegerQuietly(String s) {
        try {
            // The catch turns unparsable text such as "7a" into null as well, so null means either
            // no text or no number.
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The number, or null where the text is none. */
    public static Long parseLongQuietly(String s) {
        try {
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static void require(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }

    public static void assertion(boolean condition, String message) {
        if (!condition) throw new AssertionError(message);
    }

    public static void assertion(boolean condition, String format, Object... args) {
        // The message is formatted only when the check fails, so a passing check costs no
        // formatting.
        if (!condition) throw new AssertionError(String.format(format, args));
    }

    public static void fail(String message) {
        // Throws every time; because the method is void, a caller that must return still needs its
        // own return or throw after it.
        throw error(message);
    }

    /**
     * Returns rather than throws, so the caller writes throw error(...) and the compiler sees the
     * exit.
     */
    public static ApplicationErrorException error(String message) {
        return new ApplicationErrorException(message);
    }

    public static ApplicationErrorException error(String message, Throwable cause) {
        return new ApplicationErrorException(message, cause);
    }

    /** An error for a state that can't happen. */
    public static IllegalStateException wtf() {
        return new IllegalStateException("Unexpected state");
    }

    public static IllegalStateException wtf(Throwable cause) {
        return new IllegalStateException("Unexpected state", cause);
    }
}
