package com.calravel.commons.android.app;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/** The activity base that {@link Permissions} requests run on: it hands their results back. */
public class FrameworkActivity extends AppCompatActivity {
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a code under which Permissions keeps a request is forwarded; all others end at
        // super.
        final Permissions.Request request = Permissions.requests(requestCode);
        if (request != null) {
            request.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }
}
