/*
 * Wraps Google Play services and Firebase behind static helpers. Services count as available only
 * when a "google_api_key" string resource exists in the app package and Play services reports
 * SUCCESS. Crashes go to Crashlytics only when a "google_crash_reporting_api_key" string resource
 * exists. That check runs once and is cached in a static field.
 */
package com.calravel.messaging;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.annimon.stream.Optional;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calravel.App;

import java.util.Objects;

public final class GoogleServices
{
    /**
     * Boxed so that null means "not yet checked". After the first crash report it holds whether
     * the crash-reporting key resource was found.
     */
    private static Boolean sCrashReportingEnabled;


    public static void reportCrash(@NonNull Throwable throwable)
    {
        // The throwable is always logged locally, whether or not it is also sent to Crashlytics.
        Log.w("GoogleServices", "Reporting issue...", throwable);

        if (isCrashReportingEnabled())
        {
            Log.i("GoogleServices", "...reporting enabled");
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
        else
        {
            Log.i("GoogleServices", "...reporting disabled");
        }
    }


    public static boolean isAvailable(@NonNull Context context)
    {
        // The key check runs first, so the Play services query is skipped when the key resource is
        // missing.
        return isKeysAvailable(context) && isApiAvailable(context);
    }


    @Deprecated
    public static boolean isAvailable()
    {
        // App.ctx() can be null outside the app's own setup, and requireNonNull then throws
        // NullPointerException with this message.
        final Context ctx = Objects.requireNonNull(App.ctx(),
            "Use only within BaseApp infrastructure");

        return isAvailable(ctx);
    }


    public static boolean isKeysAvailable(@NonNull Context context)
    {
        return getGoogleApiKey(context).isPresent();
    }


    public static boolean isApiAvailable(@NonNull Context context)
    {
        final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

        return (availability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
    }


    @NonNull
    public static FirebaseAnalytics analytic(@NonNull Context context)
    {
        return FirebaseAnalytics.getInstance(context);
    }


    private static boolean isCrashReportingEnabled()
    {
        // Only the first call does the resource lookup. Later calls return the cached answer for
        // the rest of the process.
        if (sCrashReportingEnabled != null) return sCrashReportingEnabled;

        // getIdentifier returns 0 when no resource has that name, so 0 means crash reporting is
        // off.
        sCrashReportingEnabled = (getGoogleCrashReportingApiKey(App.ctx()) != 0);

        return sCrashReportingEnabled;
    }


    @NonNull
    private static Optional<String> getGoogleApiKey(@NonNull Context context)
    {
        final int id = getGoogleApiKeyResId(context);
        // A resource id of 0 means no such resource, so an empty Optional is returned instead of
        // loading a string.
        return (id == 0) ? Optional.empty() : Optional.of(context.getResources().getString(id));
    }


    @StringRes
    private static int getGoogleApiKeyResId(@NonNull Context context)
    {
        return getStringResId(context, "google_api_key");
    }


    @StringRes
    private static int getGoogleCrashReportingApiKey(@NonNull Context context)
    {
        return getStringResId(context, "google_crash_reporting_api_key");
    }


    @StringRes
    private static int getStringResId(@NonNull Context context, @NonNull String name)
    {
        final Resources resources = context.getResources();

        // Resolves the name at run time among the "string" resources of the context's own package.
        return resources.getIdentifier(name, "string", context.getPackageName());
    }
}
