package com.calravel.commons.lang;

import java.util.HashSet;

/** Array helpers that java.util.Arrays lacks. */
public final class Arrays {
    private Arrays() {}

    /** Whether both arrays hold the same elements, ignoring order and repeats. */
    public static <T> boolean equalAsSets(T[] lhs, T[] rhs) {
        // Relies on the elements' equals and hashCode; null elements count as one value.
        return new HashSet<>(java.util.Arrays.asList(lhs)).equals(new HashSet<>(java.util.Arrays.asList(rhs)));
    }

    /** The element at the index, or the default where the array is shorter or holds null there. */
    public static <T> T getElement(T[] array, int index, T defaultValue) {
        // A null array also gives the default.
        return array != null && index < array.length && array[index] != null ? array[index] : defaultValue;
    }

    /** Whether every element equals the value (true for an empty array). */
    public static boolean containsOnly(int[] array, int value) {
        // A null array throws NullPointerException.
        for (int element : array) {
            if (element != value) return false;
        }
        return true;
    }
}
