/*
 * Static date and time helpers: formatter factories, string-to-Date parsing, rounding to quarter
 * hours, range and epoch-unit arithmetic, and time-zone shifting. Each formatter getter builds a
 * new SimpleDateFormat, so callers never share one mutable, non-thread-safe instance. toDate
 * combines getDateFormat and getScheduleTimeFormat, whose patterns differ only by the leading
 * date, to turn a day plus a clock string into an instant.
 */
package com.calravel.rbm.impl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TimeUtils {

    /**
     * Milliseconds in one second.
     */
    public static final long DURATION_SEC = 1000;

    private TimeUtils() {
    }

    public static SimpleDateFormat getTimeFormat() {
        return new SimpleDateFormat("hh:mm:ss a", new Locale("en_US"));
    }

    public static SimpleDateFormat getScheduleTimeFormat() {
        return new SimpleDateFormat("yyyyMMdd hh:mm:ss a", new Locale("en_US"));
    }

    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyyMMdd");
    }

    public static SimpleDateFormat getAirDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public static SimpleDateFormat getHttpDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    public static SimpleDateFormat getTimeServiceDateTimeFormat() {
        return new SimpleDateFormat("hh:mm:ss a, MMMMM dd, yyyy");
    }

    public static SimpleDateFormat getSettingsDateTimeFormat() {
        // No-argument form uses the default pattern and symbols of the default locale.
        return new SimpleDateFormat();
    }

    public static SimpleDateFormat getSegmentDateFormat() {
        return new SimpleDateFormat("MMMM d, yyyy");
    }

    public static SimpleDateFormat getSearchDateFormat() {
        return new SimpleDateFormat("MM/dd/yy");
    }

    public static SimpleDateFormat getProgramDetailsDateFormat() {
        return new SimpleDateFormat("EEEE MMM d, yyyy");
    }

    public static SimpleDateFormat getTableHeaderTimeFormat() {
        return new SimpleDateFormat("hh:mma");
    }

    public static SimpleDateFormat getAlarmTimeFormat() {
        return new SimpleDateFormat("hh : mm a");
    }

    public static SimpleDateFormat getCurrentTimeFormat() {
        return new SimpleDateFormat("hh:mm a");
    }


    public static Date toTime(String time) {
        try {
            // Only the clock fields are set, so the date part of the result is the formatter's
            // default base date.
            return getTimeFormat().parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid time string", e);
        }
    }

    /**
     * If rollOverMidnight is set and the parsed time is midnight (zero hours and minutes),
     * the result is moved to the next day.
     */
    public static Date toDate(String time, Date date, boolean rollOverMidnight) {
        try {
            final Calendar result = Calendar.getInstance(TimeZone.getDefault());
            // Builds e.g. "20240105 12:00:00 AM", matching getScheduleTimeFormat's "yyyyMMdd
            // hh:mm:ss a".
            final String localTimeString = getDateFormat().format(date) + " " + time;
            result.setTime(getScheduleTimeFormat().parse(localTimeString));
            // "12:00:00 AM" parses to HOUR_OF_DAY 0, so with rollOverMidnight it becomes the start
            // of the following day; seconds are not checked.
            if (rollOverMidnight
                && result.get(Calendar.HOUR_OF_DAY) == 0
                && result.get(Calendar.MINUTE) == 0) {
                result.add(Calendar.DAY_OF_MONTH, 1);
            }
            return result.getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid time string", e);
        }
    }

    public static String getOnlyDate(Date date) {
        return getDateFormat().format(date);
    }

    public static Date normalizeDate(Date date) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(date);

        int minute = calendar.get(Calendar.MINUTE);
        // Rounds to a quarter hour: a remainder of 11 to 14 goes up, 0 to 10 goes down. For 9:52
        // mod is 7, giving 9:45; for 9:56 mod is 11, giving 60, which the lenient Calendar rolls
        // into 10:00.
        final int mod = (minute) % 15; // 0 <= mod < 15
        if (mod > 10) {
            minute -= mod;
            minute += 15;
        } else {
            minute -= mod;
        }
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    public static int getRangeInMinutes(Date timeStart, Date timeEnd) {
        // An end before the start is read as crossing midnight, so one day is added: 23:30 to
        // 00:15 gives -23h15m plus 24h, which is 45 minutes.
        int range = (int) (timeEnd.getTime() - timeStart.getTime());
        if (range < 0)
            range += 1000 * 60 * 60 * 24;
        // Truncates to whole seconds, then whole minutes.
        int seconds = (range - (range % 1000)) / 1000;
        return (seconds - (seconds % 60)) / 60;
    }

    public static int getRangeInHours(Date timeStart, Date timeEnd) {
        // Rounds up to whole hours: 90 minutes is 1.5, which gives 2.
        return (int) Math.ceil(((int) (timeEnd.getTime() - timeStart.getTime())) / (1000 * 60 * 60.0));
    }

    public static long getCurrentTimeInDays() {
        long hours = getCurrentTimeInHours();
        // Whole days since the epoch, truncated step by step from seconds through minutes and
        // hours.
        return (hours - (hours % 24)) / 24;
    }

    public static long getCurrentTimeInHours() {
        long minutes = getCurrentTimeInMinutes();
        return (minutes - (minutes % 60)) / 60;
    }

    public static long getCurrentTimeInMinutes() {
        long seconds = getCurrentTimeInSeconds();
        return (seconds - (seconds % 60)) / 60;
    }

    public static long getCurrentTimeInSeconds() {
        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        final long result = calendar.getTimeInMillis();
        // (x - x % n) / n equals x / n for the non-negative millis here, dropping the partial
        // second.
        return (result - (result % DURATION_SEC)) / DURATION_SEC;
    }

    public static String getHttpDate(Date date) {
        return getHttpDateFormat().format(date);
    }

    public static Date getHttpDate(String dateString) {
        try {
            // Every "Z" becomes "+00:00", turning a UTC designator into a numeric offset before
            // parsing with the "Z" zone pattern.
            final String iso8601string = dateString.replace("Z", "+00:00");
            return getHttpDateFormat().parse(iso8601string);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid time string", e);
        }
    }

    public static TimeZone getTimeZone(String idTimeZone) {
        return TimeZone.getTimeZone(idTimeZone);
    }

    public static Date getLocalTime(Date time, String stationTimeZone) {
        final Calendar calendar = Calendar.getInstance(getTimeZone(stationTimeZone));
        calendar.setTime(time);
        // Shifts the instant by the station offset minus the device offset, so formatting in the
        // device zone shows the station's wall-clock time. With the device at UTC and the station
        // at UTC-5, diffOffset is -5 hours.
        final int currentCalendarOffset = TimeZone.getDefault().getOffset(time.getTime());
        final int offsetToTimeZone = getTimeZone(stationTimeZone).getOffset(time.getTime());
        final int diffOffset = offsetToTimeZone - currentCalendarOffset;
        calendar.add(Calendar.MILLISECOND, diffOffset);
        return calendar.getTime();
    }

    public static DateTime getLocalTime2(DateTime time, String stationTimeZone) {
        // Unlike getLocalTime, the instant is unchanged; only the zone used for its fields
        // changes.
        return time.withZone(DateTimeZone.forID(stationTimeZone));
    }

    public static boolean isToday(DateTime date) {
        final DateTime now = DateTime.now();
        // The date's fields are read in its own zone, while now uses the default zone.
        return (date.getYear() == now.getYear()) && (date.getDayOfYear() == now.getDayOfYear());
    }

    /**
     * Amount of time past
     *
     * @param time System time in millis
     */
    public static long pastFrom(long time) {
        return System.currentTimeMillis() - time;
    }

    /**
     * @param minutesAmount Amount of minutes
     * @return Amount of milliseconds
     */
    @Deprecated
    public static long minutes(int minutesAmount) {
        return TimeUnit.MINUTES.toMillis(minutesAmount);
    }

    /**
     * @param hoursAmount Amount of hours
     * @return Amount of milliseconds
     */
    @Deprecated
    public static long hours(int hoursAmount) {
        // minutes returns long, so the product is computed in long arithmetic.
        return hoursAmount * minutes(60);
    }

    /**
     * @param daysAmount Amount of days
     * @return Amount of milliseconds
     */
    @Deprecated
    public static long days(int daysAmount) {
        return daysAmount * hours(24);
    }

    /**
     * @param secondsAmount Amount of seconds
     * @return Amount of milliseconds
     */
    @Deprecated
    public static long seconds(int secondsAmount) {
        return secondsAmount * DURATION_SEC;
    }

}
