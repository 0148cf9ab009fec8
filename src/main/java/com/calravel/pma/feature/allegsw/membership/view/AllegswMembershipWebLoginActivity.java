/*
 * Loads the membership login page in a JavaScript-enabled WebView and returns the account name to
 * the caller as an activity result. After each page finishes loading, a script from the app's
 * assets is run in the page, and the page can call back through the object exposed as
 * AndroidInterface. A non-empty account name sets RESULT_OK with EXTRA_ACCOUNT_NAME and closes the
 * screen.
 */
package com.calravel.pma.feature.allegsw.membership.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.common.view.WebViews;
import com.calravel.pra.common.android.Assets;

public class AllegswMembershipWebLoginActivity extends BaseActivity {

    private static final String TAG = AllegswMembershipWebLoginActivity.class.getSimpleName();

    /**
     * Intent extra key under which the result intent carries the account name.
     */
    public static final String EXTRA_ACCOUNT_NAME = App.keys.extra("ACCOUNT_NAME");

    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView = createWebView();

        setContentView(mWebView);

        mWebView.loadUrl(AllegswLoginIntegration.loginPageUrl(this));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStop() {
        // Stops loading before the activity leaves the screen, so page work does not go on in the
        // background.
        mWebView.stopLoading();
        super.onStop();
    }

    @SuppressLint("AddJavascriptInterface")
    private WebView createWebView() {
        WebView webView = WebViews.withoutAutocorrection(this);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MetadataWatcher());
        // Page script can reach onDataFound through the global object named AndroidInterface.
        webView.addJavascriptInterface(new AndroidInterface(), "AndroidInterface");

        return webView;
    }

    class MetadataWatcher extends WebViewClient {

        /**
         * The script is read from assets once, when the watcher is created, and then reused on
         * every page load.
         */
        private final String mInjection = Assets.loadJsAsOneliner("allegsw/membership/js/read_meta.js");

        @Override
        public void onPageFinished(WebView view, String url) {
            // A javascript: URL runs the script in the page that just finished, and this happens
            // again after every navigation or redirect.
            view.loadUrl("javascript:" + mInjection);
        }
    }

    class AndroidInterface {

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onDataFound(String accountName) {
            // Null or empty names are ignored, so the user stays on the page and can keep
            // navigating.
            if (LangUtils.isNotEmpty(accountName)) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT_NAME, accountName));
                finish();
            }
        }
    }
}
