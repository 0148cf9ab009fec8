package com.calravel.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calravel.commons.android.app.Ctx;

/**
 * Conversions between dp and pixels (by the application's display metrics) and small view helpers.
 */
public final class UiUtils {
    private UiUtils() {}

    /** Pixels of {@code dp} density-independent pixels, rounded. */
    public static int dp2px(int dp) {
        // At density 1.5, 10 dp gives 15 px; 3 dp gives 4.5, rounded to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    /** Density-independent pixels of {@code px} pixels. */
    public static float px2dp(int px) {
        // Not rounded: 15 px at density 1.5 gives 10.0.
        return px / metrics().density;
    }

    public static float getDisplayWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void hideKeyboard(View view) {
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A flag of 0 hides the keyboard even when the user opened it explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static DisplayMetrics metrics() {
        return Ctx.get().getResources().getDisplayMetrics();
    }
}
