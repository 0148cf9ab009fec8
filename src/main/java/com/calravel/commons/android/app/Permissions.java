/*
 * Checks and requests Android runtime permissions and reports the outcome through overridable
 * callbacks or as an RxJava Completable. PermissionRequester holds the permissions and a flag, and
 * each subscription to its Completable builds a Request and calls perform. When a system prompt is
 * needed, the Request is kept in a static table under a fresh request code;
 * onRequestPermissionsResult later removes it and calls back. The activity passed in must be a
 * FrameworkActivity.
 */
package com.calravel.commons.android.app;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calravel.commons.R;
import com.calravel.commons.lang.Arrays;
import com.calravel.commons.lang.LangUtils;

import io.reactivex.rxjava3.core.Completable;

public class Permissions {
    /**
     * Pending requests keyed by request code; an entry stays until onRequestPermissionsResult runs
     * for that code.
     */
    private static final SparseArray<Request> sRequests = new SparseArray<>(3);

    /**
     * Returns null for a code that is unknown or already handled.
     */
    static public Request requests(int requestCode) {
        return sRequests.get(requestCode);
    }

    public static PermissionRequester locations() {
        return new PermissionRequester(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static PermissionRequester askFor(String... permissions) {
        return new PermissionRequester(permissions);
    }

    public static class PermissionRequester {
        private final String[] permissions;
        /**
         * When true, the rationale check is skipped, so the system prompt is always shown if any
         * permission is missing.
         */
        private boolean ignoreSelfDenied = false;

        PermissionRequester(String... permissions) {
            this.permissions = permissions;
        }

        public PermissionRequester setIgnoreSelfDenied(boolean ignoreSelfDenied) {
            this.ignoreSelfDenied = ignoreSelfDenied;
            return this;
        }

        public Completable on(Activity activity) {
            // Nothing runs until subscription, and each subscription performs its own check or
            // prompt.
            return Completable.create(emitter -> {

                // All three callbacks are overridden, so the base class toasts are not shown; the
                // isDisposed checks drop results that arrive after unsubscribing.
                Request request = new Request(permissions, ignoreSelfDenied) {
                    @Override
                    protected void onSuccess(Activity activity) throws SecurityException {
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    }

                    @Override
                    protected void onCancel(Activity activity) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(LangUtils.error("Cancelled"));
                        }
                    }

                    @Override
                    protected void onDenied(Activity activity) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(LangUtils.error("Denied"));
                        }
                    }
                };

                request.perform(activity);

            });

        }
    }

    public static class Request {
        private static final String TAG = "Permissions.Request";
        private final String[] mPermissions;
        private final boolean ignoreSelfDenied;

        Request(String[] permissions, boolean ignoreSelfDenied) {
            mPermissions = permissions;
            this.ignoreSelfDenied = ignoreSelfDenied;
        }

        void perform(final Activity activity) {
            boolean isFrameworkActivity = activity instanceof FrameworkActivity;
            LangUtils.require(isFrameworkActivity, "Context should be FrameworkActivity");
            boolean granted = true;
            for (String permission : mPermissions) {
                // One missing permission makes granted false; an empty permission list counts as
                // granted.
                granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                onSuccess(activity);
            } else {
                // Only when not ignoring and the platform advises a rationale for every permission
                // is denial reported without a prompt. With two permissions where only one advises
                // a rationale, the prompt is shown.
                boolean mightDisplayRationale = !ignoreSelfDenied;
                if (!ignoreSelfDenied) {
                    for (String permission : mPermissions) {
                        mightDisplayRationale &= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                    }
                }
                if (mightDisplayRationale) {
                    onDenied(activity);
                } else {
                    String[] permissions = mPermissions;
                    int requestCode = Ctx.nextRequestCode();
                    // Registered before the prompt so the result can be matched back to this
                    // Request.
                    sRequests.put(requestCode, this);
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
            }
        }

        public final void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            sRequests.delete(requestCode);
            // The platform delivers empty result arrays when the request is interrupted, treated
            // here as a cancel.
            if (permissions.length == 0) {
                onCancel(activity);
            } else {
                // Order may differ, so the arrays are compared as sets; a single non-granted
                // result means denied.
                if (Arrays.equalAsSets(permissions, mPermissions)) {
                    if (Arrays.containsOnly(grantResults, PackageManager.PERMISSION_GRANTED)) {
                        onSuccess(activity);
                    } else {
                        onDenied(activity);
                    }
                } else {
                    // On a mismatch no callback runs, and the entry has already been removed.
                    Log.wtf(TAG, "Permissions missmatch");
                }
            }
        }

        /**
         * Does nothing by default; subclasses override it.
         */
        protected void onSuccess(Activity activity) throws SecurityException {

        }

        protected void onCancel(Activity activity) {
            Toast.makeText(activity, activity.getString(R.string.permissions_cancelled), Toast.LENGTH_SHORT).show();
        }

        protected void onDenied(Activity activity) {
            Toast.makeText(activity, activity.getString(R.string.permissions_denied), Toast.LENGTH_SHORT).show();
        }
    }
}
