package com.calravel.commons.android.app;

import android.content.Intent;

/** What an activity started for a result gave back. */
public class ActivityResult {
    public final int resultCode;
    /**
     * Null when the finished activity returned no result intent.
     */
    public final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
