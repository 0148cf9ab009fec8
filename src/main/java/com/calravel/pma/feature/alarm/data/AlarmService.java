package com.calravel.pma.feature.alarm.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.InitialActivity;
import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.common.alarm.AlarmManager;
import com.calravel.pma.common.alarm.AlarmManagerContext;
import com.calravel.pma.common.alarm.Signal;
import com.calravel.pma.feature.player.NotificationHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

/**
 * The wake-up alarm (plays the live station at the chosen time, every day while on) and the
 * sleep timer (stops playback when the chosen time has run out). Both are kept in the settings and
 * set on the platform alarm manager through {@link AlarmManager} signals.
 */
public class AlarmService {

    private static final String TAG = "AlarmService";
    private static final String TARGET = "AlarmService";
    private static final String PARAM_KIND = "kind";
    private static final String KIND_WAKE = "wake";
    private static final String KIND_SLEEP = "sleep";
    private static final String CHANNEL_ID = "com.calravel.pma.ALARM";
    /**
     * Serves as both the notification id and the PendingIntent request code.
     */
    private static final int NOTIFICATION_ID = 0xA1A;
    /**
     * The lock is released only by this timeout: 60 s for playback to start.
     */
    private static final long WAKE_LOCK_TIMEOUT_MS = 60_000L;
    private static final LocalTime DEFAULT_ALARM_TIME = LocalTime.of(7, 0);
    /**
     * 30 minutes, 1,800,000 ms; used when no positive duration is stored.
     */
    private static final long DEFAULT_SLEEP_DURATION_MS = Duration.ofMinutes(30).toMillis();

    /**
     * Set when the wake-up alarm fires, so the start skips what would keep the station from
     * playing (such as the registration form).
     */
    public static volatile boolean shouldPlayAlarm;

    private final Context context;
    /**
     * Null until register runs; every schedule or cancel below needs it set first.
     */
    private AlarmManager alarmManager;
    private PowerManager.WakeLock wakeLock;

    public AlarmService(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Listens for the alarms of this service; call once, when the app starts.
     */
    public void register(Context app) {
        // Signals are handled on the main thread; an error is logged and ends the subscription, so
        // no later signal is received.
        alarmManager = AlarmManagerContext.getSharedInstance(app).createManager(TARGET);
        alarmManager.signals()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSignal, e -> Log.e(TAG, "signal", e));
    }

    /**
     * Sets the platform alarms again from the settings (after the app starts or the device boots):
     * the wake-up alarm for its next time, while a sleep timer of an earlier process is over.
     */
    public void acquireLocks() {
        if (isAlarmEnabled()) {
            // Wake-up alarm moved to its next time from now.
            wakeSignal().schedule(nextAlarmInstant(getAlarmTime(), LocalDateTime.now()));
        }
        // A timer still on while nothing plays belongs to an earlier process; it is switched off,
        // not set again.
        if (isSleepTimerEnabled() && !App.getAudioService().isPlaying()) {
            settings().setSleepTimerEnabled(false);
        }
    }

    // ------------------------------------------------------------------ wake-up alarm

    public boolean isAlarmEnabled() {
        return settings().isAlarmEnabled();
    }

    public LocalTime getAlarmTime() {
        // Only hour and minute, in the default zone, count; no stored time gives 07:00.
        final Date date = settings().getAlarmTime();
        if (date == null) return DEFAULT_ALARM_TIME;
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        return LocalTime.of(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public void setAlarmTime(LocalTime time) {
        // Stored as today's date at that time; the date part is ignored when read back.
        final Date date = Date.from(LocalDate.now().atTime(time).atZone(ZoneId.systemDefault()).toInstant());
        settings().setAlarmTime(date);
        // A disabled alarm only stores the time; it is scheduled once enabled.
        if (isAlarmEnabled()) {
            wakeSignal().schedule(nextAlarmInstant(time, LocalDateTime.now()));
        }
    }

    public void setAlarmEnabled(boolean enabled) {
        settings().setAlarmEnabled(enabled);
        if (enabled) {
            wakeSignal().schedule(nextAlarmInstant(getAlarmTime(), LocalDateTime.now()));
        } else {
            wakeSignal().cancel();
        }
    }

    /**
     * The first moment after now that shows the given time of day.
     */
    static Instant nextAlarmInstant(LocalTime time, LocalDateTime now) {
        // Example: time 07:00 at now 06:30 gives 07:00 today; at 07:00 or 08:00 it gives 07:00
        // tomorrow.
        LocalDateTime at = now.toLocalDate().atTime(time);
        // Equal counts as past, so an alarm firing on time schedules the next day rather than
        // itself again.
        if (!at.isAfter(now)) at = at.plusDays(1);
        // A time in a daylight-saving gap is moved later by the length of the gap.
        return at.atZone(ZoneId.systemDefault()).toInstant();
    }

    // ------------------------------------------------------------------ sleep timer

    public boolean isSleepTimerEnabled() {
        return settings().isSleepTimerEnabled();
    }

    /**
     * How long the sleep timer runs once turned on.
     */
    public Duration getSleepDuration() {
        final Long ms = settings().sleepTimerTime.get();
        // Null or not positive falls back to the 30-minute default.
        return Duration.ofMillis(ms == null || ms <= 0 ? DEFAULT_SLEEP_DURATION_MS : ms);
    }

    public void setSleepDuration(Duration duration) {
        settings().sleepTimerTime.set(duration.toMillis());
        if (isSleepTimerEnabled()) {
            // Changing the duration while on restarts the timer from now with the full new
            // duration.
            sleepSignal().schedule(Instant.now().plus(duration));
        }
    }

    public void setSleepTimerEnabled(boolean enabled) {
        settings().setSleepTimerEnabled(enabled);
        if (enabled) {
            // The timer counts from the moment it is turned on.
            sleepSignal().schedule(Instant.now().plus(getSleepDuration()));
        } else {
            sleepSignal().cancel();
        }
    }

    // ------------------------------------------------------------------ firing

    private void onSignal(Signal signal) {
        // A signal with no kind or an unknown kind is ignored.
        final String kind = signal.getParam(PARAM_KIND).orElse("");
        if (KIND_WAKE.equals(kind)) {
            onWake();
        } else if (KIND_SLEEP.equals(kind)) {
            onSleep();
        }
    }

    private void onWake() {
        // A signal arriving after the alarm was turned off does nothing and sets no next alarm.
        if (!isAlarmEnabled()) return;
        // Set before playback starts so the start path sees it; nothing here clears it.
        shouldPlayAlarm = true;
        holdWakeLock();
        // The next day's alarm
        wakeSignal().schedule(nextAlarmInstant(getAlarmTime(), LocalDateTime.now()));
        // Rescheduled before playing, so a failure in playLive or the notification still leaves
        // the next day's alarm set.
        App.getAudioService().playLive();
        showWakeNotification();
    }

    private void onSleep() {
        // The timer is off before playback stops.
        settings().setSleepTimerEnabled(false);
        App.getAudioService().stop();
    }

    /**
     * Keeps the CPU on while the station starts playing; the lock times out by itself.
     */
    private void holdWakeLock() {
        // One lock, made on first use; not reference counted, so a new acquire gives one hold
        // ended by the latest timeout.
        if (wakeLock == null) {
            final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ":alarm");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
    }

    /**
     * Opens the app over the lock screen (full screen intent) while the station plays.
     */
    private void showWakeNotification() {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating the same channel again on each alarm is
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.alarm), NotificationManager.IMPORTANCE_HIGH));
        }
        final Intent intent = new Intent(context, InitialActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Same request code and UPDATE_CURRENT reuse one pending intent with the latest extras;
        // newer platform levels require a mutability flag.
        final PendingIntent pi = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(NotificationHelper.getAppIconId())
                .setContentTitle(context.getString(R.string.alarm))
                .setContentText(context.getString(R.string.alarm_notification_text))
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pi)
                .setFullScreenIntent(pi, true)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    private Signal wakeSignal() {
        // The kind parameter is what onSignal tells wake and sleep signals apart by.
        return alarmManager.createSignal().putParam(PARAM_KIND, KIND_WAKE);
    }

    private Signal sleepSignal() {
        return alarmManager.createSignal().putParam(PARAM_KIND, KIND_SLEEP);
    }

    /**
     * Read from App on every call, not kept.
     */
    private static SettingsProvider settings() {
        return App.getSettings();
    }
}
