package com.calravel.commons.android.app;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Runs work on the main thread for registered tokens (screens while they are shown);
 * unregistering a token drops the work posted for it.
 */
public class Scheduler {
    private static final Scheduler sDefault = new Scheduler();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a token that is no longer referenced drop out without unregister.
     */
    private final Set<Object> tokens = Collections.newSetFromMap(new WeakHashMap<>());

    public static Scheduler getDefault() {
        return sDefault;
    }

    public void register(Object token) {
        tokens.add(token);
    }

    public void unregister(Object token) {
        tokens.remove(token);
        handler.removeCallbacksAndMessages(token);
    }

    /**
     * Runs the action at the wall-clock time (epoch milliseconds), or at once if it has passed,
     * while the token stays registered; does nothing for a token that is not registered.
     */
    public void scheduleAtTime(Object token, Runnable action, long timeMillis) {
        if (tokens.contains(token)) {
            // Wall time becomes uptime: at wall 1,000,000 and uptime 50,000, a target of 1,005,000
            // posts at 55,000. Later clock changes are not followed.
            handler.postAtTime(action, token, SystemClock.uptimeMillis() + timeMillis - System.currentTimeMillis());
        }
    }

    /**
     * Runs the action after the delay and then every period (milliseconds) while the token stays
     * registered; does nothing for a token that is not registered.
     */
    public void schedulePeriodically(Object token, Runnable action, long delayMillis, long periodMillis) {
        if (tokens.contains(token)) {
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    action.run();
                    // The next run is posted after the action ends, so each period counts from the
                    // end of the previous run.
                    if (tokens.contains(token)) handler.postAtTime(this, token, SystemClock.uptimeMillis() + periodMillis);
                }
            }, token, SystemClock.uptimeMillis() + delayMillis);
        }
    }
}
