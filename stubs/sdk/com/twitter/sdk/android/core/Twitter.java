/*
 * Stand-in for Twitter Kit's core (com.twitter.sdk.android:twitter-core, which no registry serves
 * here): the app only initializes it at start; sharing to Twitter goes through the web tweet page.
 */
package com.twitter.sdk.android.core;

/** Holds the configuration the app starts with. */
public final class Twitter {
    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
        Twitter.config = config;
    }

    /** The configuration given to {@link #initialize}, or null before it. */
    public static TwitterConfig getConfig() {
        return config;
    }
}
