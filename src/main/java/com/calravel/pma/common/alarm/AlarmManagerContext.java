package com.calravel.pma.common.alarm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of the alarm managers, one per target; {@link AlarmReceiver} hands each
 * fired alarm to the manager of its target.
 */
public final class AlarmManagerContext {

    private static final String TAG = "AlarmManagerContext";

    private static AlarmManagerContext sharedInstance;

    private final Context context;
    private final Map<String, AlarmManager> managers = new HashMap<>();

    private AlarmManagerContext(Context context) {
        // Holding the application context keeps the process-wide registry from pinning an activity
        // or service.
        this.context = context.getApplicationContext();
    }

    /**
     * One registry per application (a process has one; a test run may build several).
     */
    public static synchronized AlarmManagerContext getSharedInstance(Context context) {
        // If the application context differs, the registry is replaced, and the managers created
        // under the old one are dropped.
        if (sharedInstance == null || sharedInstance.context != context.getApplicationContext()) {
            sharedInstance = new AlarmManagerContext(context);
        }
        return sharedInstance;
    }

    /**
     * The manager of the target; asking again for the same target gives the same manager.
     */
    public synchronized AlarmManager createManager(String target) {
        // The map is guarded by this object's lock, shared with onAlarm's lookup.
        AlarmManager manager = managers.get(target);
        if (manager == null) {
            manager = new AlarmManager(context, target);
            managers.put(target, manager);
        }
        return manager;
    }

    void onAlarm(Intent intent) {
        // The URI authority carries the target and the query carries the params, as written by
        // Signal.toUri.
        final Uri uri = intent.getData();
        if (uri == null) return;
        final AlarmManager manager;
        // Only the lookup holds the lock. Delivery runs outside it, so subscribers never run while
        // the lock is held.
        synchronized (this) {
            manager = managers.get(uri.getAuthority());
        }
        // The managers live only in memory. An alarm that fires in a fresh process before its
        // target's createManager call is logged and dropped.
        if (manager == null) {
            Log.w(TAG, "No alarm manager for " + uri);
            return;
        }
        manager.deliver(Signal.fromUri(manager, uri));
    }
}
