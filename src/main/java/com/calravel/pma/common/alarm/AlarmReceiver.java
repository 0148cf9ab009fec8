package com.calravel.pma.common.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the platform alarms that signals set (declared in the manifest, not exported).
 */
public class AlarmReceiver extends BroadcastReceiver {

    static final String ACTION_SIGNAL = "com.calravel.pma.common.alarm.SIGNAL";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (ACTION_SIGNAL.equals(intent.getAction())) {
            // The receiver's context resolves to the same application context, so this reaches the
            // registry the targets registered with.
            AlarmManagerContext.getSharedInstance(context).onAlarm(intent);
        }
    }
}
