/*
 * Connects a button to Google Sign-In. A click starts the sign-in screen for a result under the
 * given request code. The host activity forwards its results to onActivityResult, which reads the
 * account and passes email, given name and family name to the callback. Failures are only logged,
 * and the callback is not called for them.
 */
package com.calravel.pma.feature.registration.view;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

/**
 * Google Sign-In for the registration form: the button starts the sign-in screen, its result gives
 * the account's email and names to the callback.
 */
public class GoogleSignInHelper implements View.OnClickListener {

    private static final String TAG = "GoogleSignInHelper";

    private final Activity activity;
    private final int requestCode;
    private final SignInHelperCallback callback;
    private final boolean signOutFirst;
    private final GoogleSignInClient client;

    /**
     * @param signOutFirst sign out of an earlier session on each click, so the user can pick
     *                     another account.
     */
    public GoogleSignInHelper(Activity activity, View button, int requestCode,
                              SignInHelperCallback callback, boolean signOutFirst) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.callback = callback;
        this.signOutFirst = signOutFirst;
        // DEFAULT_SIGN_IN plus email and profile, so the account carries the email and names the
        // callback receives.
        final GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
        client = GoogleSignIn.getClient(activity, options);
        // The helper is its own click listener, so building it is all a button needs.
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (signOutFirst) {
            client.signOut();
        }
        // The result returns to the activity, which must forward it to onActivityResult below.
        activity.startActivityForResult(client.getSignInIntent(), requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so the activity can forward all of its
        // results here.
        if (requestCode != this.requestCode) return;
        try {
            // getResult throws ApiException when sign-in fails or is cancelled; any of the three
            // values passed on can be null.
            final GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            callback.onUserFound(account.getEmail(), account.getGivenName(), account.getFamilyName());
        } catch (ApiException e) {
            // Only the status code is logged; the form stays as it was.
            Log.w(TAG, "Google sign-in failed, status " + e.getStatusCode());
        }
    }
}
