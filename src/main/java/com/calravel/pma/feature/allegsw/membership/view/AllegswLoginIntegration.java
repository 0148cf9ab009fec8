package com.calravel.pma.feature.allegsw.membership.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.calravel.App;
import com.calravel.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The membership login of the web page: the account name the page reports is kept as the signed-in
 * user, and once a day the page is asked again with the web session's cookies.
 */
public final class AllegswLoginIntegration {

    private static final String PREFS = "allegsw_membership";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_LAST_CHECK = "last_check";
    /**
     * One day is 86,400,000 ms.
     */
    private static final long CHECK_PERIOD_MILLIS = TimeUnit.DAYS.toMillis(1);

    /** The account name the login page publishes once the member is signed in (read_meta.js reads the same). */
    private static final Pattern ACCOUNT_META = Pattern.compile(
            "<meta\\s+name=\"account-name\"\\s+content=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private AllegswLoginIntegration() {
    }

    /** The login page; a setting can point it elsewhere (e.g. at a stand-in). */
    public static String loginPageUrl(Context context) {
        // When the system property is set, it wins over the string resource.
        return System.getProperty("allegsw.loginPageUrl", context.getString(R.string.allegsw__login_page_url));
    }

    public static boolean isAuthorized() {
        return isAuthorized(App.ctx());
    }

    public static boolean isAuthorized(Context context) {
        // Signed in means only that a name is stored. The page is not asked here.
        return prefs(context).getString(KEY_USERNAME, null) != null;
    }

    public static String getUsername() {
        return prefs(App.ctx()).getString(KEY_USERNAME, null);
    }

    public static void setUsername(String accountName) {
        // Storing the name also restarts the daily period, so the first check comes a day after
        // login.
        prefs(App.ctx()).edit()
                .putString(KEY_USERNAME, accountName)
                .putLong(KEY_LAST_CHECK, System.currentTimeMillis())
                .apply();
    }

    public static void logout() {
        prefs(App.ctx()).edit().clear().apply();
        // clear() drops both the name and the check time. All web cookies go too, not only the
        // login page's.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * At most once a day, loads the login page with the web session's cookies: the user stays
     * signed in only while the page still reports the same account. Network failures throw and
     * leave the login as it is.
     */
    public static void ensureUserStatusOnDaylyBasis() throws IOException {
        final Context context = App.ctx();
        final SharedPreferences prefs = prefs(context);
        final String username = prefs.getString(KEY_USERNAME, null);
        // Without a stored check time the default 0 makes the period long over, so a check runs.
        // If the check ran at 10:00, calls return at once until 10:00 the next day.
        if (username == null || System.currentTimeMillis() - prefs.getLong(KEY_LAST_CHECK, 0) < CHECK_PERIOD_MILLIS) {
            return;
        }
        final String url = loginPageUrl(context);
        final String cookies = CookieManager.getInstance().getCookie(url);
        final Request.Builder request = new Request.Builder().url(url);
        // With no cookies for the URL, the request goes out without a Cookie header.
        if (cookies != null) {
            request.header("Cookie", cookies);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                // Thrown before the body is read, so the login and the old check time stay, and
                // the next call tries again.
                throw new IOException("Login page answered " + response.code());
            }
            // The names must match exactly, case included. A page that reports another account or
            // none logs the user out, and only a match moves the check time.
            if (username.equals(readAccountName(response.body().string()))) {
                prefs.edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply();
            } else {
                logout();
            }
        }
    }

    /** The account name a login page reports, or null when it reports none. */
    static String readAccountName(String html) {
        final Matcher m = ACCOUNT_META.matcher(html);
        // An empty content attribute counts as no account. Only the first match is read, and it
        // must have name before content, both in double quotes.
        return m.find() && !m.group(1).isEmpty() ? m.group(1) : null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
