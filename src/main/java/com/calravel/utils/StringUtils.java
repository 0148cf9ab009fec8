package com.calravel.utils;

import android.util.Patterns;

/**
 * String checks and the letters of the station index.
 */
public final class StringUtils {
    /** The letters of the side index of station lists, A to Z. */
    public static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private StringUtils() {}

    /** True for null, empty and whitespace-only strings. */
    public static boolean isBlank(CharSequence s) {
        // trim removes only characters up to U+0020, so other Unicode spaces count as content.
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isEmailValid(CharSequence s) {
        // Surrounding blanks are dropped before matching.
        return !isBlank(s) && Patterns.EMAIL_ADDRESS.matcher(s.toString().trim()).matches();
    }
}
