/*
 * Clamps ints and longs into a range and expresses a part of a total as a whole percentage.
 */
package com.calravel.commons.lang;

public final class MathUtils {
    private MathUtils() {}

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The share of {@code value} in {@code total}, 0 to 100. */
    public static int percentage(long value, long total) {
        if (total == 0) return 0;
        // Truncates: percentage(2, 3) gives 66, and a value past the total gives 100.
        return (int) clamp(value * 100 / total, 0, 100);
    }
}
