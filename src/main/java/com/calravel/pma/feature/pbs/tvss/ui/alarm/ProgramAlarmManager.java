/*
 * Keeps reminders for upcoming TV programs and shows a notification when one fires. Each reminder
 * is an AlarmNotification (title, alarm time, station) held in an in-memory set and mirrored to a
 * private file, which is reloaded on construction without past entries. Enabling or disabling an
 * alarm schedules or cancels a Signal through the shared AlarmManager, updates the set and
 * rewrites the file. Fired signals arrive through the subscription made in the constructor and
 * become a notification that opens InitialActivity.
 */
package com.calravel.pma.feature.pbs.tvss.ui.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.Collections2;
import com.google.common.io.Closeables;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.InitialActivity;
import com.calravel.commons.extension.android.app.PendingIntents;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.common.alarm.AlarmManager;
import com.calravel.pma.common.alarm.Signal;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;
import com.calravel.pma.feature.player.NotificationHelper;
import com.calravel.rbm.data.Station;

import java.time.Instant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;

public class ProgramAlarmManager {

    private final static String TAG = ProgramAlarmManager.class.getSimpleName();

    private final static String ALARMS_FILE_NAME = "alarms";
    private final static String PROGRAM_TITLE = "program_title";
    private final static String STATION_NAME = "station_name";
    /**
     * Alarm time is program start minus this many minutes; a program starting at 20:30 gets an
     * alarm at 20:20.
     */
    private final static int TIME_TO_ALARM_MINUTES = 10;

    /**
     * In-memory copy of the alarms file; membership depends on AlarmNotification's equals and
     * hashCode.
     */
    private final Set<AlarmNotification> mAlarms = new HashSet<>();
    private final Context context;
    private final AlarmManager alarmManager;

    public ProgramAlarmManager(Context context, AlarmManager alarmManager) {
        this.context = context;
        // initAlarms only touches the file and mAlarms, so it can run before alarmManager is
        // assigned.
        initAlarms();
        this.alarmManager = alarmManager;
        alarmManager.signals()
                .subscribe(this::handlePbsScheduleAlarm);
    }

    private void initAlarms() {
        if (!getFile().exists()) {
            return;
        }

        final Set<AlarmNotification> fileAlarms = readFromFile();
        // Drops alarms whose time has already passed; a file holding three alarms, one in the
        // past, leaves two in memory, and the file is rewritten when the result differs from what
        // was read.
        final Collection<AlarmNotification> actualFileAlarms = Collections2.filter(fileAlarms, AlarmNotification::isActual);
        mAlarms.clear();
        mAlarms.addAll(actualFileAlarms);
        if (!actualFileAlarms.equals(fileAlarms)) {
            // Update file, if it has alarms that need to be removed
            updateFile();
        }
    }

    private void updateFile() {
        try {
            // The file is deleted first so it is replaced entirely by the current set; if opening
            // it fails, the in-memory set stays authoritative until the next write.
            getFile().delete();
            serialize((Serializable) mAlarms, context.openFileOutput(ALARMS_FILE_NAME, Context.MODE_PRIVATE));
        } catch (FileNotFoundException ignore) {
        }
    }

    private Set<AlarmNotification> readFromFile() {
        try {
            return deserialize(context.openFileInput(ALARMS_FILE_NAME));
        } catch (FileNotFoundException e) {
            return Collections.emptySet();
        } catch (IOException | ClassNotFoundException e) {
            Log.w(TAG, "File corrupted or outdated.", e);
            getFile().delete();
            return Collections.emptySet();
        }
    }

    /**
     * Write errors are printed or swallowed here, so callers never see a failure and cannot tell
     * whether the file was saved.
     */
    private static void serialize(Serializable object, FileOutputStream out) {
        try (ObjectOutput output = new ObjectOutputStream(out)) {
            output.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            Closeables.close(out, true);
        } catch (IOException ignore) {
        }
    }

    private static <T> T deserialize(FileInputStream in) throws IOException, ClassNotFoundException {
        try (ObjectInputStream input = new ObjectInputStream(in)) {
            return (T) input.readObject();
        } finally {
            Closeables.closeQuietly(in);
        }
    }

    private File getFile() {
        return context.getFileStreamPath(ALARMS_FILE_NAME);
    }

    /**
     * Schedules every alarm held in memory again, for example after they were loaded from the
     * file.
     */
    public void setAllAlarms() {
        for (AlarmNotification mAlarm : mAlarms) {
            setAlarm(mAlarm);
        }
    }

    /**
     * Builds the key the same way as setAlarmEnabled; a match needs the same title, alarm time and
     * current station name.
     */
    public boolean hasAlarm(Listing program) {
        final AlarmNotification alarm = new AlarmNotification(
                program.title,
                program.dateTime.minusMinutes(TIME_TO_ALARM_MINUTES),
                getStationName()
        );
        return mAlarms.contains(alarm);
    }

    /**
     * Returns false for a null program or one starting too soon: at 20:00 a program at 20:05 is
     * before 20:10 and is refused, while one at 20:30 is accepted. True means the request was
     * applied, even when disabling an alarm that was never set.
     */
    public boolean setAlarmEnabled(Listing program, boolean enabled) {
        final boolean result;
        if (program == null) {
            result = false;
        } else {
            final DateTime nowPlusN = DateTime.now().plusMinutes(TIME_TO_ALARM_MINUTES);
            if (program.dateTime.isBefore(nowPlusN)) {
                result = false;
            } else {
                final AlarmNotification alarm = new AlarmNotification(
                        program.title,
                        program.dateTime.minusMinutes(TIME_TO_ALARM_MINUTES),
                        getStationName()
                );
                if (enabled) {
                    enableAlarm(alarm);
                } else {
                    disableAlarm(alarm);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Uses the station currently known to the audio service, falling back to the primary station
     * when none is set.
     */
    private String getStationName() {
        Station station = App.getAudioService().getStation();
        if (station == null) {
            station = App.ctx().model().getPrimaryStation();
        }
        return station.getName();
    }

    /**
     * Schedule, record, then persist, so the file always reflects the set after the signal is
     * scheduled.
     */
    public void enableAlarm(AlarmNotification alarm) {
        setAlarm(alarm);
        mAlarms.add(alarm);
        updateFile();
    }

    public void disableAlarm(AlarmNotification alarm) {
        cancelAlarm(alarm);
        mAlarms.remove(alarm);
        updateFile();
    }

    private void setAlarm(AlarmNotification alarm) {
        // The Joda DateTime is converted through epoch millis because Signal.schedule takes a
        // java.time Instant.
        final long broadcastTime = alarm.dateTime.getMillis();
        final Instant instant = Instant.ofEpochMilli(broadcastTime);
        createSignal(alarm).schedule(instant);
    }

    private void cancelAlarm(AlarmNotification alarm) {
        createSignal(alarm).cancel();
    }

    /**
     * Only title and station are put into the signal; the alarm time is passed separately when
     * scheduling.
     */
    private Signal createSignal(AlarmNotification alarm) {
        return alarmManager.createSignal()
                .putParam(PROGRAM_TITLE, alarm.title)
                .putParam(STATION_NAME, alarm.station);
    }

    private void handlePbsScheduleAlarm(Signal signal) {

        Intent intent = new Intent(context, InitialActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntents.getActivity(context, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // orElseThrow fails if a signal arrives without these params, which is possible only for
        // signals not built by createSignal.
        final String title = signal.getParam(PROGRAM_TITLE).orElseThrow();
        String stationName = signal.getParam(STATION_NAME).orElseThrow();
        // An empty station name falls back to the primary station's name.
        if (!LangUtils.isNotEmpty(stationName)) {
            stationName = App.ctx().model().getPrimaryStation().getName();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID")
                .setSmallIcon(NotificationHelper.getAppIconId())
                .setContentTitle(title)
                .setContentText(context.getString(R.string.program_starts_now, stationName))
                .setContentIntent(pendingIntent)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O onward; older versions use the builder
        // without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel chan = new NotificationChannel("CHANNEL_ID", Res.str(R.string.alarm), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(chan);
            builder.setChannelId("CHANNEL_ID");
        }
        Notification notification = builder.build();
        // -1 sets every default flag (sound, vibration and lights), replacing the combination set
        // on the builder.
        notification.defaults = -1;
        // The notification id comes from the signal's hash, so a second firing with the same hash
        // replaces the earlier notification.
        manager.notify(signal.hashCode(), notification);

        // The fired alarm stays in mAlarms; it is dropped on the next load because its time has
        // passed.
        signal.cancel();
    }

    /**
     * Serializable persisted value; dateTime is the alarm time, not the program start.
     */
    public static class AlarmNotification implements Serializable {

        public final String title;
        public final DateTime dateTime;
        public final String station;

        private AlarmNotification(String title, DateTime dateTime, String stationName) {
            this.title = title;
            this.dateTime = dateTime;
            this.station = stationName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AlarmNotification that = (AlarmNotification) o;
            return Objects.equal(title, that.title) &&
                    Objects.equal(dateTime, that.dateTime) &&
                    Objects.equal(station, that.station);
        }

        @Override
        public int hashCode() {
            // Station is left out of the hash; this still fits equals, because equal objects
            // always share title and dateTime.
            return Objects.hashCode(title, dateTime);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("title", title)
                    .add("dateTime", dateTime)
                    .add("stationName", station)
                    .toString();
        }

        /**
         * True only while the alarm time is still in the future.
         */
        public static boolean isActual(AlarmNotification data) {
            return data.dateTime.isAfterNow();
        }
    }
}
