package com.calravel.commons.android.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** The application base: gives the running application to code that has no context at hand. */
public abstract class BaseApp extends Application {
    private static BaseApp instance;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so code running from there already finds it; it stays null
        // until then, and content providers are created earlier.
        instance = this;
        super.onCreate();
    }

    /** Receives the in-app broadcasts that the filter matches (see {@link #sendLocalBroadcast}). */
    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /** Receives the in-app broadcasts of these actions. */
    public void registerLocalReceiver(BroadcastReceiver receiver, String... actions) {
        // With no actions the filter matches nothing, so the receiver gets no broadcasts.
        final IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        registerLocalReceiver(receiver, filter);
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /** Sends the intent to the receivers registered in this process only; false when none matched. */
    public boolean sendLocalBroadcast(Intent intent) {
        return LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
