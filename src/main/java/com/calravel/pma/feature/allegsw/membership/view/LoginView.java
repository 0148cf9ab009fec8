package com.calravel.pma.feature.allegsw.membership.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.calravel.R;
import com.calravel.pma.feature.registration.view.SignInHelperCallback;

/**
 * The signed-out state: a button that opens the membership web login. The account name the page
 * reports goes to the hosting activity as a found user.
 */
public class LoginView extends LinearLayout {

    /**
     * Fits within the lower 16 bits that startActivityForResult accepts, and tells this view's
     * result apart from the activity's other results.
     */
    private static final int REQUEST_WEB_LOGIN = 0x4a11;

    public LoginView(Context context) {
        super(context);
        inflate(context, R.layout.allegsw__view_login, this);
        // The view's context must be an Activity, or the cast throws on click.
        findViewById(R.id.login_button).setOnClickListener(v ->
                ((Activity) getContext()).startActivityForResult(
                        new Intent(getContext(), AllegswMembershipWebLoginActivity.class), REQUEST_WEB_LOGIN));
    }

    /** The hosting activity passes its results here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled logins, results of other requests and results without data are ignored.
        if (requestCode == REQUEST_WEB_LOGIN && resultCode == Activity.RESULT_OK && data != null) {
            final String account = data.getStringExtra(AllegswMembershipWebLoginActivity.EXTRA_ACCOUNT_NAME);
            // The context must also implement SignInHelperCallback. The other two arguments are
            // passed as null.
            if (account != null) {
                ((SignInHelperCallback) getContext()).onUserFound(account, null, null);
            }
        }
    }
}
