/*
 * Stand-in for Twitter Kit's core (com.twitter.sdk.android:twitter-core, which no registry serves
 * here): logs to android.util.Log at and above the level given.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public final class DefaultLogger {
    private static final String TAG = "Twitter";
    private final int level;

    public DefaultLogger(int level) {
        this.level = level;
    }

    public void log(int priority, String message) {
        if (priority >= level) {
            Log.println(priority, TAG, message);
        }
    }
}
