/*
 * Checks whether a newer version of the app is in a device store and offers to open its store
 * page. checkVersion starts CheckVersionTask, whose constructor reads the package name and
 * installed version name. In the background it fetches the store page only when isKindleFire holds
 * and pulls the version text out of the HTML. On other devices the result is null and nothing more
 * happens. On the main thread the two versions are compared, and a missed-times setting limits how
 * often the dialog is shown.
 */
package com.calravel.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.connection.http.Httpx;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateChecker {

    /**
     * Number of later detections of a newer version that are skipped after the dialog has been
     * shown.
     */
    private final static int SHOW_TIME = 4;

    public static boolean isKindleFire() {
        boolean result = false;

        // The manufacturer must match, and the model has to match exactly, start with "KF", or
        // contain the name when lowercased.
        if ("Amazon".equalsIgnoreCase(Build.MANUFACTURER) &&  // the manufacturer is Amazon
            (
                "Kindle Fire".equalsIgnoreCase(Build.MODEL)
                    || (Build.MODEL != null && Build.MODEL.startsWith("KF"))
                    || (Build.MODEL != null && Build.MODEL.toLowerCase().contains("kindle fire")))) {
            result = true;
        }

        return result;
    }

    public static void checkVersion(Context context) {
        new CheckVersionTask(context).execute();
    }

    public static boolean isMarketVersionHigher(String marketVersion, String existingVersion) {
        try {
            String[] marketData = marketVersion.split("\\.");
            String[] existingData = existingVersion.split("\\.");
            // Compares the first three dot-separated integer parts in order. For "2.3.1" against
            // "2.2.9" the major parts are equal and 3 > 2, so it is true. For "3.0" against "2.5"
            // the first test settles it, so there is no third part to read. For "2.1" against
            // "2.1.0" the missing third part throws, and the result is false. Non-numeric parts
            // also end in false.
            return Integer.valueOf(marketData[0]).intValue() > Integer.valueOf(existingData[0]).intValue()
                    || Integer.valueOf(marketData[0]).equals(Integer.valueOf(existingData[0]))
                    && Integer.valueOf(marketData[1]).intValue() > Integer.valueOf(existingData[1]).intValue()
                    || Integer.valueOf(marketData[0]).equals(Integer.valueOf(existingData[0]))
                    && Integer.valueOf(marketData[1]).equals(Integer.valueOf(existingData[1]))
                    && Integer.valueOf(marketData[2]).intValue() > Integer.valueOf(existingData[2]).intValue();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return false;
    }

    public static String getAmazonVersion(String appId) {
        String html = GetHtml(createAmazonMarketUrl(appId));
        // The lazy .*? keeps the match to the first span after the version label. With no match,
        // the group call throws IllegalStateException, which the background task catches.
        Matcher m = Pattern.compile("Version:<\\/span>.*?<span>\\s*(.*?)<\\/span>").matcher(html);

        m.find();

        return m.group(1).trim();
    }

    static String createAmazonMarketUrl(String appId) {
        return "http://www.amazon.com/gp/mas/dl/android?p=" + appId;
    }

    public static String GetHtml(String url) {
        String html = "";

        // Any failure leaves the empty string, so callers get no match, not an exception.
        try {
            html = Httpx.request(url).header("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0; H010818)").execute().body().string();
        } catch (Exception ex) {
        }
        return html;
    }

    public static void showUpdateDialog(final Context context, final String appID) {
        // Resets the counter before showing the dialog, so the next SHOW_TIME detections only
        // count down.
        App.getSettings().setMissedTimes(SHOW_TIME);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.update_checker_update_available_title));
        builder.setMessage(context.getString(R.string.update_checker_update_available_message));
        builder.setCancelable(false);

        builder.setPositiveButton(context.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isKindleFire()) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(createAmazonMarketUrl(appID)));
                        context.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The market scheme opens an installed store app. When no activity handles it,
                    // the http store page is opened in its place.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appID));
                        context.startActivity(i);
                    } catch (ActivityNotFoundException ignored) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appID));
                        context.startActivity(i);
                    }
                }
            }
        });

        builder.setNegativeButton(context.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        try {
            // show can throw, for example when the context can no longer host a window, and the
            // exception is only logged.
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	static class CheckVersionTask extends AsyncTask<Void, Void, String> {

		private final Context context;
		private final String appID;
		private final String existingVersionName;

		/**
		 * Failure to read package info is rethrown unchecked, so checkVersion fails at once and
		 * starts no task.
		 */
		CheckVersionTask(Context context) {
			this.context = context;

            try {
                appID = context.getPackageName();
                existingVersionName = context.getPackageManager().getPackageInfo(appID, 0).versionName;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
		}

		@Override
		protected String doInBackground(Void... arg) {
			String result = null;

            try {
                if (isKindleFire()) {
                    String rawVersion = getAmazonVersion(appID);
                    // Spaces are removed from the scraped text so that split and Integer.valueOf
                    // see clean parts.
                    result = rawVersion.replace(" ", "");
                } else {
                    throw new UnsupportedOperationException("Device is not amazon");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

			return result;
		}

        @Override
        protected void onPostExecute(String marketVersion) {
            try {
                // The dialog shows only when the counter has reached 0; every other newer-version
                // result lowers it by one.
                if (marketVersion != null && isMarketVersionHigher(marketVersion, this.existingVersionName)) {
                    if (App.getSettings().getMissedTimes() == 0) {
                        showUpdateDialog(context, this.appID);
                    } else {
                        App.getSettings().setMissedTimes(App.getSettings().getMissedTimes() - 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(marketVersion);
        }
    }
}
