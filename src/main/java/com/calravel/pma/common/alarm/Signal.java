package com.calravel.pma.common.alarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;

/**
 * One alarm of an {@link AlarmManager}: its target and string params say which one it is, so a
 * signal built again with the same params schedules, cancels or matches the same platform alarm.
 */
public final class Signal {

    private final AlarmManager manager;
    private final Map<String, String> params = new TreeMap<>();

    Signal(AlarmManager manager) {
        this.manager = manager;
    }

    /**
     * Putting a key again replaces its value. Returns this so calls can be chained.
     */
    public Signal putParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Optional<String> getParam(String key) {
        return Optional.ofNullable(params.get(key));
    }

    public String getTarget() {
        return manager.getTarget();
    }

    /**
     * Sets the platform alarm to deliver this signal at the given instant, replacing the earlier
     * schedule of an equal signal.
     */
    public void schedule(Instant instant) {
        final android.app.AlarmManager platform = platform();
        // FLAG_UPDATE_CURRENT reuses the pending intent of an equal signal, so scheduling again
        // moves that alarm rather than adding a second one.
        final PendingIntent pi = pendingIntent(PendingIntent.FLAG_UPDATE_CURRENT);
        final long at = instant.toEpochMilli();
        // canScheduleExactAlarms exists only from Android 12 (S). Below it, exact alarms need no
        // permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || platform.canScheduleExactAlarms()) {
            // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device. The
            // AllowWhileIdle variants fire in Doze as well.
            platform.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, at, pi);
        } else {
            // Without exact-alarm permission, the inexact alarm may fire later than the given
            // instant.
            platform.setAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, at, pi);
        }
    }

    public void cancel() {
        // FLAG_NO_CREATE returns null when no equal signal is pending, so cancelling an
        // unscheduled signal does nothing.
        final PendingIntent pi = pendingIntent(PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            platform().cancel(pi);
            // Cancelling the pending intent itself means later FLAG_NO_CREATE lookups for this
            // signal return null.
            pi.cancel();
        }
    }

    private android.app.AlarmManager platform() {
        return (android.app.AlarmManager) manager.getContext().getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent pendingIntent(int flags) {
        final Intent intent = new Intent(manager.getContext(), AlarmReceiver.class)
                .setAction(AlarmReceiver.ACTION_SIGNAL)
                .setData(toUri());
        // Request code 0 is shared by all signals, so they differ only by data. FLAG_IMMUTABLE is
        // required from Android 12 and keeps the URI fixed.
        return PendingIntent.getBroadcast(manager.getContext(), 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The platform tells pending intents apart by their data, so target and params go there.
     */
    Uri toUri() {
        final Uri.Builder builder = new Uri.Builder().scheme("signal").authority(getTarget());
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    static Signal fromUri(AlarmManager manager, Uri uri) {
        final Signal signal = new Signal(manager);
        // Each key appears once, since toUri writes one entry per map key. getQueryParameter
        // returns the decoded value.
        for (String key : uri.getQueryParameterNames()) {
            signal.putParam(key, uri.getQueryParameter(key));
        }
        return signal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Signal)) return false;
        final Signal that = (Signal) o;
        // Equality uses only the target and the sorted params, so a signal rebuilt from a fired
        // URI equals the one that was scheduled.
        return getTarget().equals(that.getTarget()) && params.equals(that.params);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTarget(), params);
    }

    @Override
    public String toString() {
        return "Signal" + toUri();
    }
}
