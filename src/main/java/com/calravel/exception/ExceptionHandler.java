package com.calravel.exception;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.calravel.R;
import com.calravel.commons.lang.Exceptions;

import java.io.IOException;

/**
 * Tells the user about a failed operation: a network failure as such, anything else as an
 * unexpected error.
 */
public final class ExceptionHandler {
    private static final String TAG = "ExceptionHandler";

    /**
     * Only static methods; no instances.
     */
    private ExceptionHandler() {}

    public static void handle(Activity activity, Throwable error) {
        // Logged even when the activity is finishing and no dialog follows.
        Log.w(TAG, "Operation failed", error);
        // A finishing activity can no longer show a dialog.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_error_title)
                .setMessage(messageOf(error))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    static int messageOf(Throwable error) {
        // An IOException returned by findCause counts as no connection; any other error, including
        // a null result, gets the generic message.
        return Exceptions.findCause(error, IOException.class) != null
                ? R.string.error_no_connection
                : R.string.error_unexpected;
    }
}
