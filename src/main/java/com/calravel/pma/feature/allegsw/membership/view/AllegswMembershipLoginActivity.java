/*
 * Screen for the membership login state that stacks a login view and a logout view and shows one
 * of them, depending on AllegswLoginIntegration.isAuthorized() when the activity is created. The
 * login view hands the account it finds back through onUserFound, which stores the username. The
 * logout button clears the session. After either one the whole app is restarted after a short
 * delay, and the view is not switched in place.
 */
package com.calravel.pma.feature.allegsw.membership.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.pma.feature.registration.view.SignInHelperCallback;
import com.calravel.pra.common.view.LogoutView;

public class AllegswMembershipLoginActivity extends BaseActivity
        implements View.OnClickListener, SignInHelperCallback {

    private LoginView mLoginView;
    private LogoutView mLogoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The login view is the content root and the logout view is added over it at full size;
        // visibility alone decides which one the user sees.
        mLoginView = createLoginView(this);
        setContentView(mLoginView);

        mLogoutView = createLogoutView(this, this);
        addContentView(mLogoutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Checked only once, here; after a login or logout the app restart rebuilds this screen
        // with the new state.
        if (AllegswLoginIntegration.isAuthorized()) {
            displayLogoutView();
        } else {
            displayLoginView();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the login view, whatever its request code.
        mLoginView.onActivityResult(requestCode, resultCode, data);
    }

    // login/logout

    @Override
    public void onClick(View v) {
        // Only the logout button's id is handled; other clicks routed here do nothing.
        if (v.getId() == R.id.logout_button) {
            onLogout();
        }
    }

    @Override
    public void onUserFound(String acc, String fn, String ln) {
        onLogin(acc);
    }

    void onLogin(String acc) {
        AllegswLoginIntegration.setUsername(acc);
        // Handler() binds to the calling thread's looper, and the restart runs 500 ms later,
        // against the 2000 ms wait after logout.
        new Handler().postDelayed(() -> App.restart(AllegswMembershipLoginActivity.this), 500);
    }

    void onLogout() {
        AllegswLoginIntegration.logout();
        new Handler().postDelayed(() -> App.restart(AllegswMembershipLoginActivity.this), 2000);
    }

    // ui

    private void displayLoginView() {
        mLogoutView.setVisibility(View.GONE);
        mLoginView.setVisibility(View.VISIBLE);
    }

    /**
     * The username shown is read again from AllegswLoginIntegration each time this view is
     * displayed.
     */
    private void displayLogoutView() {
        mLoginView.setVisibility(View.GONE);
        mLogoutView.setVisibility(View.VISIBLE);
        mLogoutView.setUserName(AllegswLoginIntegration.getUsername());
    }

    private static LoginView createLoginView(Context context) {
        return new LoginView(context);
    }

    /**
     * The listener passed in is this activity, so logout taps come back to onClick.
     */
    private static LogoutView createLogoutView(Context context, View.OnClickListener onClickListener) {
        LogoutView logoutView = new LogoutView(context);

        logoutView.setTitle(R.string.allegsw__login_view_title);
        logoutView.setDescription(R.string.allegsw__logout_view_description);

        logoutView.setButtonText(R.string.authenticated_logout);
        logoutView.setButtonColors(
                R.color.authenticated_login_button_normal,
                R.color.authenticated_login_button_pressed,
                R.color.authenticated_login_button_stroke,
                R.color.authenticated_login_button_text_color);

        logoutView.setBackgroundResource(R.color.authenticated_login_screen_bg);
        logoutView.setTextColor(R.color.authenticated_text_color);

        logoutView.setOnLogoutClickListener(onClickListener);

        return logoutView;
    }
}
