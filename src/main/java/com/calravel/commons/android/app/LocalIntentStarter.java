package com.calravel.commons.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity of this app with the extras of the given intent.
 */
public class LocalIntentStarter {
    private final Class<? extends Activity> activity;
    private final Intent intent;

    public LocalIntentStarter(Class<? extends Activity> activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public Intent intent(Context context) {
        // The copy keeps the stored intent unchanged; setClass replaces whatever component it
        // named.
        return new Intent(intent).setClass(context, activity);
    }

    /** From a context that is no activity, the activity starts in a new task. */
    public void start(Context context) {
        final Intent i = intent(context);
        if (!(context instanceof Activity)) {
            // Starting an activity from outside an activity needs a new task; a context that only
            // wraps an activity counts as outside.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }
}
