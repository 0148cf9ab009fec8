package com.calravel.commons.extension.android.content

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Starts the activity of this intent; from a context that is no activity, in a new task. */
fun Intent.start(context: Context) {
    // Starting an activity from a non-activity context without NEW_TASK throws. This flag stays on
    // the caller's intent.
    if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(this)
}
