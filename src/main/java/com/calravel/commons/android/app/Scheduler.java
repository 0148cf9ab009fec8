package com.calravel.commons.android.app;

import android.os.Handler;
import android.os.Looper;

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
}
