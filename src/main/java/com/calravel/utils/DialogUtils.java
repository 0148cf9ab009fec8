/*
 * Builds and shows the app's alert and progress dialogs from string resources or text, and returns
 * each one so the caller can dismiss it. The error, info and titled variants all end in one
 * showDialog that adds a single OK button. The two donation dialogs read a station's numbers. On
 * the positive button they hand an SMS or dial intent to start, which shows an error dialog when
 * no app can take it.
 */
package com.calravel.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.StringRes;

import com.calravel.R;
import com.calravel.rbm.data.Station;

/**
 * The app's simple dialogs; each is shown at once and returned.
 */
public final class DialogUtils {
    /**
     * No instances are made; every member is static.
     */
    private DialogUtils() {}

    /** An indeterminate, non-cancelable progress dialog; the caller dismisses it. */
    @SuppressWarnings("deprecation")
    public static ProgressDialog showProgressDialog(Context context) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.dialog_loading));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static AlertDialog showErrorDialog(Context context, String message) {
        return showDialog(context, context.getString(R.string.dialog_error_title), message);
    }

    public static AlertDialog showErrorDialog(Context context, @StringRes int message) {
        return showErrorDialog(context, context.getString(message));
    }

    public static AlertDialog showInfoDialog(Context context, String message) {
        return showDialog(context, context.getString(R.string.dialog_info_title), message);
    }

    /**
     * Resource ids are resolved here so that every overload ends in the String version.
     */
    public static AlertDialog showDialog(Context context, @StringRes int title, @StringRes int message) {
        return showDialog(context, context.getString(title), context.getString(message));
    }

    public static AlertDialog showDialog(Context context, String title, String message) {
        // With a null listener, the OK button only closes the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Offers to donate by text message: the station's SMS number with its donation text. */
    public static AlertDialog showDonationDialog(Station station, Context context) {
        final String number = station.getSmsDonationNumber();
        // The station's own message is used when present; without one, the resource text is
        // formatted with the SMS number as its argument.
        final String message = station.getSmsDonationMessage() != null ? station.getSmsDonationMessage()
                : context.getString(R.string.dialog_donation_sms_message, number);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_donation_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_donation_send_sms, (d, w) -> {
                    // smsto: opens a messaging app addressed to the number, and sms_body prefills
                    // the text. That donation text is separate from the message shown in the
                    // dialog.
                    final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number))
                            .putExtra("sms_body", station.getSmsDonationText());
                    start(context, intent);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Offers to donate by phone: dials the station's donation number. */
    public static AlertDialog showDonationPhoneDialog(Station station, Context context) {
        // The number appears both in the message and in the tel: URI. ACTION_DIAL only opens the
        // dialer with it, so no call is placed until the user places it.
        final String phone = station.getDonationPhone();
        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_donation_title)
                .setMessage(context.getString(R.string.dialog_donation_phone_message, phone))
                .setPositiveButton(R.string.dialog_donation_call, (d, w) ->
                        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Without an app for the intent, startActivity throws ActivityNotFoundException. It is caught
     * and reported by an error dialog on the same context instead of ending the app.
     */
    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showErrorDialog(context, R.string.dialog_no_app);
        }
    }
}
