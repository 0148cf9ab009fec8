/*
 * Each method forwards its tag, message and throwable to the matching Log call. Only v and d check
 * BuildConfig.DEBUG first; the rest log in every build.
 */
package com.calravel.utils;

import android.util.Log;

import com.calravel.BuildConfig;

/**
 * Logging that leaves out verbose and debug messages in release builds.
 */
public final class LogUtils {
    private LogUtils() {}

    public static void v(String tag, String msg) {
        // The caller still builds the message string when DEBUG is false; only the write is
        // skipped.
        if (BuildConfig.DEBUG) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
