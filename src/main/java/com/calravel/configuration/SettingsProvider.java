/*
 * Keeps the app's settings in two Android SharedPreferences files: the one SimplePreferences opens
 * as "settings" and a second file, PREFS_2, that the constructor opens directly. Each setting has
 * a typed getter and setter bound to one key constant; dates are stored as text in the TimeUtils
 * settings format, id lists as comma-joined text, and the expiration time as ZonedDateTime text.
 * The credential methods use only the v2 login and password keys, and reading the password first
 * moves a legacy encrypted value into the v2 key if none is stored. getCredentialsProvider wraps
 * these readers so that callers see the stored values as they are at each call. Setters write
 * either with apply (asynchronous) or commit (synchronous), chosen separately for each setter.
 */
package com.calravel.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.calravel.App;
import com.calravel.common.ktx.javax.crypto.EncryptionUtils;
import com.calravel.commons.android.app.SimplePreferences;
import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.CredentialsProvider;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.impl.TimeUtils;
import com.calravel.utils.LogUtils;

import java.time.LocalTime;
import java.time.ZonedDateTime;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class SettingsProvider extends SimplePreferences {
    private static final String TAG = "SettingsProvider";
    /**
     *  Two preference files are used: PREFS_1 through SimplePreferences, PREFS_2 directly
     */
    private static final String PREFS_1 = "settings";
    /**
     * Opened directly in the constructor; every key declared from STATE_SELECTED_STATION onward is
     * read and written through this file.
     */
    private static final String PREFS_2 = "SelfExpPrefs";

    private static final String FAVOURITE_STATION = "favourite-station";
    private static final String FAVOURITE_STATION_NAME = "favourite-station-name";
    private static final String ALARM_ENABLED = "alarm-enabled";
    private static final String ALARM_TIME = "alarm-time";
    private static final String SLEEP_TIMER_ENABLED = "sleep-timer-enabled";
    private static final String LIVE_STATION_IDS = "live-stations";
    private static final String DEFAULT_LIVE_STATION_IDS = "default-live-stations";
    private static final String CLEAR_CACHE_TIME = "clear-cache-time";
    private static final String LAST_SELECTED_LIVE_STATION_ID = "last-selected-live-station-id";
    private static final String PROGRAMS_SORTING = "programs-sorting";
    private static final String SLEEP_TIMER_TIME = "sleep-timer-time";
    private static final String USER_LOGIN = "user-login";    //Everything MUST be migrated to version 2. Do not use preferences.edit()...put()
    private static final String USER_PASSWORD_V2 = "user-password-v2";   //...instead use setLogin() and setPassword()
    @Deprecated
    private static final String MASTER_PASSWORD = "master-password";    //NOTE: Deprecated, used only for migration
    @Deprecated
    private static final String USER_PASSWORD = "user-password";        //NOTE: ^
    private static final char DEFAULT_SEPARATOR = ',';
    private static final String LAST_SELECTED_TAB = "last-selected-tab";
    private static final String NOTIFICATION_KEY = "notification_key";
    private static final String UNDERWRITING_POSITION = "underwriting-position";
    private static final String UNDERWRITINGS = "underwriting";

    // Account
    private static final String PBS_MVAULT_TEST_ACCOUNT_HASH = "pbs_mvault_test_account_hash";
    private static final String PBS_AUTH_PROFILE_PID = "pbs_auth_profile_pid";
    private static final String PBS_MVAULT_LAST_REQUEST_TIME = "pbs_cove_mvault_last_request_time";
    private static final String PBS_MVAULT_EXPIRATION_PROMPT_SHOWN = "pbs_mvault_expiration_prompt_shown";
    private static final String PBS_MVAULT_EXPIRATION_PROMPT_SHOWN_SECOND_TIME = "pbs_mvault_expiration_prompt_shown_second_time";
    private static final String PBS_MVAULT_EXPIRATION_TIME = "pbs_mvault_expiration_time";
    private static final String PBS_COVE_PASSPORT_AUTHORIZED = "pbs_cove_passport_authorized";

    // Sleep timer
    public final SimplePreferences.PrefLong sleepTimerTime = prefLong(SLEEP_TIMER_TIME, 0L);
    /**
     * Field initializers like these run right after super(context, PREFS_1) returns, so prefLong
     * and prefInt can already rely on the base class being set up.
     */
    public final SimplePreferences.PrefInt sleepTimerUserInputMinutes = prefInt("sleepTimerUserInput", 0);

    // Push notifications
    private static final String CLOUD_MESSAGING_TOPICS = "cloud_messaging_topics";
    private static final String CLOUD_MESSAGING_TOPICS_UPDATE_INFORM_USED = "cloud_messaging_topics_update_inform_used";
    /**
     * An unset key reads as -1, which sets it apart from any stored value of zero or more.
     */
    public final SimplePreferences.PrefLong notificationStatus = prefLong(NOTIFICATION_KEY, -1);

    public final SimplePreferences.PrefString tutorialShownForAppVersion = prefString("tutorialShownForAppVersion", "");

    /**
     * What getStationId returns when no favourite station has been saved.
     */
    public static final int NO_STATION_ID = 0;

    /**
     * Handle to the PREFS_2 file; it serves the second half of the class, from
     * setLargeVisualPlayTime down.
     */
    private final SharedPreferences mySharedPreferences;
    /**
     * Handle returned by getPrefs(), shared by the account, station, alarm, credential and
     * messaging accessors.
     */
    private final SharedPreferences preferences;

    public SettingsProvider(Context context) {
        super(context, PREFS_1);
        mySharedPreferences = context.getSharedPreferences(PREFS_2, Context.MODE_PRIVATE);

        // Cached once so that each accessor does not have to ask the base class for it again.
        preferences = getPrefs();
    }

    /**
     * Delegates to App.getSettings(); no provider is built here, and the local context value is
     * not passed on.
     */
    public static SettingsProvider getInstance() {
        final Context ctx = App.ctx();
        return App.getSettings();
    }

    public boolean isFcmTopicNotificationUsed() {
        return preferences.getBoolean(CLOUD_MESSAGING_TOPICS_UPDATE_INFORM_USED, false);
    }

    public void setFcmTopicNotificationUsed(boolean used) {
        preferences.edit().putBoolean(CLOUD_MESSAGING_TOPICS_UPDATE_INFORM_USED, used).apply();
    }

    /**
     * Reads 0 (NO_STATION_ID) when no favourite has been stored.
     */
    public int getStationId() {
        return preferences.getInt(FAVOURITE_STATION, NO_STATION_ID);
    }

    public void setStationId(int favouriteStationId) {
        preferences.edit().putInt(FAVOURITE_STATION, favouriteStationId).apply();
    }

    public String getStationName() {
        // Returns null when no name has been stored.
        return preferences.getString(FAVOURITE_STATION_NAME, null);
    }

    public void setStationName(String stationName) {
        preferences.edit().putString(FAVOURITE_STATION_NAME, stationName).apply();
    }

    public boolean isAlarmEnabled() {
        return preferences.getBoolean(ALARM_ENABLED, false);
    }

    public void setAlarmEnabled(boolean alarmEnabled) {
        preferences.edit().putBoolean(ALARM_ENABLED, alarmEnabled).apply();
    }

    public boolean isSleepTimerEnabled() {
        return preferences.getBoolean(SLEEP_TIMER_ENABLED, false);
    }

    public void setSleepTimerEnabled(boolean sleepTimerEnabled) {
        preferences.edit().putBoolean(SLEEP_TIMER_ENABLED, sleepTimerEnabled).apply();
    }

    /**
     * Returns null both when the key is unset and when its text fails to parse, because str2date
     * folds both cases into null.
     */
    public Date getAlarmTime() {
        return str2date(preferences.getString(ALARM_TIME, null));
    }

    public void setAlarmTime(Date alarmTime) {
        // A null date turns into a null string, and putString with null acts as a remove, so the
        // key is cleared.
        preferences.edit().putString(ALARM_TIME, date2str(alarmTime)).apply();
    }

    public void setAlarmTime(LocalTime alarmTime) {
        LangUtils.fail("Not implemented yet");
    }

    public int getSelectedStationId() {
        // Defaults to -1, not NO_STATION_ID, so "never selected" can be told apart from a stored
        // 0.
        return preferences.getInt(LAST_SELECTED_LIVE_STATION_ID, -1);
    }

    public void setSelectedStationId(int id) {
        preferences.edit().putInt(LAST_SELECTED_LIVE_STATION_ID, id).apply();
    }

    /**
     * The stored text "12,7,30" comes back as [12, 7, 30]; the default "" gives an empty list.
     */
    public ArrayList<Integer> getAllStationIds() {
        return str2ints(preferences.getString(LIVE_STATION_IDS, ""));
    }

    public void setAllStationIds(List<Integer> ids) {
        // Joined with commas, so [12, 7] is stored as "12,7"; Guava's Joiner throws
        // NullPointerException if the list holds a null element.
        preferences.edit().putString(LIVE_STATION_IDS, ints2str(ids)).apply();
    }

    public List<Integer> getGroupStationIds() {
        return str2ints(preferences.getString(DEFAULT_LIVE_STATION_IDS, ""));
    }

    public void setGroupStationIds(List<Integer> ids) {
        preferences.edit().putString(DEFAULT_LIVE_STATION_IDS, ints2str(ids)).apply();
    }

    public Date getLastClearCacheTime() {
        // Unset or unreadable text gives null here.
        final Date result = str2date(preferences.getString(CLEAR_CACHE_TIME, null));
        // A missing time falls back to the current time, so elapsed time since the last clear
        // comes out as zero rather than failing on null.
        return result == null ? Calendar.getInstance().getTime() : result;
    }

    public void setLastClearCacheTime(Date lastClearCacheTime) {
        preferences.edit().putString(CLEAR_CACHE_TIME, date2str(lastClearCacheTime)).apply();
    }

    /**
     * Parses with the same TimeUtils settings format that date2str writes, so values round-trip;
     * null input returns null, and a parse failure is logged at debug level and also returns null.
     */
    private static Date str2date(String dateTime) {

        if (dateTime != null) {
            try {
                return TimeUtils.getSettingsDateTimeFormat().parse(dateTime);
            } catch (ParseException e) {
                LogUtils.d(TAG, "Invalide time format: " + dateTime);
            }
        }

        return null;
    }

    /**
     * The inverse of str2date; it passes null through so that callers can clear a key by storing
     * null.
     */
    private static String date2str(Date dateTime) {

        return dateTime == null ? null : TimeUtils.getSettingsDateTimeFormat().format(dateTime);
    }

    private static ArrayList<Integer> str2ints(String str) {
        return stringToListOfInteger(str);
    }

    private static String ints2str(List<Integer> liveStations) {
        return Joiner.on(',').join(liveStations);
    }


    /**
     * Splits on commas without trimming and drops each piece that Integer.valueOf rejects, logging
     * a warning for it; for example "5,x,,9" gives [5, 9], and " 5" is dropped because of its
     * space.
     */
    private static ArrayList<Integer> stringToListOfInteger(String str) {
        LogUtils.v(TAG, "stringToListOfInteger: " + str);

        ArrayList<Integer> result;

        // Empty text skips the splitter and gives an empty list rather than a list holding one
        // failed piece.
        if (LangUtils.isEmpty(str)) {
            result = new ArrayList<>(0);
        } else {
            final List<String> s = Splitter.on(',').splitToList(str);
            // Sized to the number of pieces, which is an upper bound because bad pieces are
            // skipped.
            result = new ArrayList<>(s.size());
            for (String i : s) {
                try {
                    final Integer id = Integer.valueOf(i);
                    result.add(id);
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Invalid station id: " + i);
                }
            }
        }


        return result;
    }

    @Deprecated
    public String getPbsLegacyAuthRecord() {
        // Returns null when no legacy record is stored.
        return preferences.getString(PBS_COVE_PASSPORT_AUTHORIZED, null);
    }

    public void clearPbsLegacyAuthRecord() {
        // commit writes to disk before returning, so the removal has been persisted once this
        // method returns; its boolean result is not used.
        preferences.edit().remove(PBS_COVE_PASSPORT_AUTHORIZED).commit();
    }

    public String getPbsAuthProfilePid() {
        return preferences.getString(PBS_AUTH_PROFILE_PID, null);
    }

    public void setPbsAuthProfilePid(String pid) {
        preferences.edit().putString(PBS_AUTH_PROFILE_PID, pid).commit();
    }

    public String getPbsMvaultTestAccountHash() {
        return preferences.getString(PBS_MVAULT_TEST_ACCOUNT_HASH, null);
    }

    public void setPbsMvaultTestAccountHash(String value) {
        preferences.edit().putString(PBS_MVAULT_TEST_ACCOUNT_HASH, value).commit();
    }

    public long getPbsMvaultLastRequestTime() {
        // Reads 0 when no request time has been recorded.
        return preferences.getLong(PBS_MVAULT_LAST_REQUEST_TIME, 0L);
    }

    public void setPbsMvaultLastRequestTime(long value) {
        preferences.edit().putLong(PBS_MVAULT_LAST_REQUEST_TIME, value).commit();
    }

    public boolean isPbsMvaulExpirationPromptShown() {
        return preferences.getBoolean(PBS_MVAULT_EXPIRATION_PROMPT_SHOWN, false);
    }

    public void setPbsMvaulExpirationPromptShown(boolean value) {
        // apply writes to memory at once and to disk in the background.
        preferences.edit().putBoolean(PBS_MVAULT_EXPIRATION_PROMPT_SHOWN, value).apply();
    }

    public boolean isPbsMvaulExpirationPromptShownSecondTime() {
        return preferences.getBoolean(PBS_MVAULT_EXPIRATION_PROMPT_SHOWN_SECOND_TIME, false);
    }

    public void setPbsMvaulExpirationPromptShownSecondTime(boolean value) {
        preferences.edit().putBoolean(PBS_MVAULT_EXPIRATION_PROMPT_SHOWN_SECOND_TIME, value).apply();
    }

    public ZonedDateTime getPbsMvaulExpirationTime() {
        final String s = preferences.getString(PBS_MVAULT_EXPIRATION_TIME, null);
        // The text comes from ZonedDateTime.toString in the setter, and parse reads that ISO form
        // back; malformed text throws DateTimeParseException.
        return s == null ? null : ZonedDateTime.parse(s);
    }

    public void setPbsMvaulExpirationTime(ZonedDateTime value) {
        // Null is stored as a null string, which removes the key, so the getter then returns null.
        final String s = value == null ? null : value.toString();
        preferences.edit().putString(PBS_MVAULT_EXPIRATION_TIME, s).apply();
    }

    /**
     * creds must be non-null; the login and the password are written by two separate commits,
     * login first.
     */
    public void storeCreds(Credentials creds) {
        setLogin(creds.username);
        setPassword(creds.password);
    }

    /**
     * Removes both v2 keys; the next getPassword call then finds no v2 key and runs the legacy
     * migration again.
     */
    public void clearCreds() {
        setLogin(null);
        setPassword(null);
    }

    /**
     * Returns null unless both values are present; the getPassword call inside may write to the
     * file as part of the migration.
     */
    public Credentials restoreCreds() {
        final String login = getLogin();
        final String password = getPassword();
        return login == null || password == null ? null : new Credentials(login, password);
    }

    private String getLogin() {
        return preferences.getString(USER_LOGIN, null);
    }

    private void setLogin(String login) {
        preferences.edit().putString(USER_LOGIN, login).commit();
    }

    /**
     * On first read after an upgrade, the legacy pair is decrypted and stored under the v2 key; if
     * the result is null, putString removes the key, so this check passes again on the next call.
     */
    private String getPassword() {
        if (!preferences.contains(USER_PASSWORD_V2))
            setPassword(oldPassword());    //This is done for migrating data stored in older style

        return preferences.getString(USER_PASSWORD_V2, null);
    }

    /**
     * Passes the stored MASTER_PASSWORD value as the first argument and the stored USER_PASSWORD
     * value as the second; either may be null when the key is absent.
     */
    private String oldPassword() {
        return EncryptionUtils.decryptSilently(
                preferences.getString(MASTER_PASSWORD, null),
                preferences.getString(USER_PASSWORD, null)
        );
    }

    /**
     * Committed synchronously, so a following getPassword call sees the new value.
     */
    private void setPassword(String password) {
        preferences.edit().putString(USER_PASSWORD_V2, password).commit();
    }

    public Set<String> getCloudMessagingTopics() {
        // Defaults to an empty set; Android documents that the set it returns must not be
        // modified.
        return preferences.getStringSet(CLOUD_MESSAGING_TOPICS, Collections.emptySet());
    }

    public void setCloudMessagingTopics(Set<String> topics) {
        preferences.edit().putStringSet(CLOUD_MESSAGING_TOPICS, topics).apply();
    }



    private static final String STATE_SELECTED_STATION = "state-live-tab-station";

    private static final String ACCOUNT_DELETION_REQUESTED = "account_deletion_requested";
    private static final String LARGE_VISUAL_PLAY_TIME = "large_visual_play_time";

    private static final String UPDATE_STATION_INFO_TIME = "update_station_info_time";

    private static final String GO_TO_BACKGROUND_TIME = "go_to_background_time";

    private static final String MEMBER_CARD_SHOWED = "member_card_showed";
    private static final String MISSED_TIMES = "missed_times";
    private static final String FIRST_START = "first_start";
    private static final String STARTS_COUNT = "starts_count";
    private static final String RATE_DIALOG_LAST_SHOW_TIME = "rate_dialog_last_show_time";
    private static final String RATE_DIALOG_COUNTER = "rate_dialog_counter";
    private static final String APP_VERSION = "app_version";
    private static final String FACEBOOK_USER_ID = "facebook_user_id";
    private static final String USER_LOGIN_2 = "user_login";
    private static final String USER_PSWD = "user_pswd";

    /**
     * The key is the prefix followed by the station id, so station 42 uses
     * "large_visual_play_time42": one entry per station in PREFS_2.
     */
    public void setLargeVisualPlayTime(Station station, long time) {
        Editor editor = mySharedPreferences.edit();
        editor.putLong(LARGE_VISUAL_PLAY_TIME + station.getId(), time);
        editor.apply();
    }

    public long getLargeVisualPlayTime(Station station) {
        return mySharedPreferences.getLong(LARGE_VISUAL_PLAY_TIME + station.getId(), 0);
    }

    /**
     * The boxed Long is unboxed by putLong, so passing null throws NullPointerException.
     */
    public void setStationInfoUpdateTime(Long time) {
        Editor editor = mySharedPreferences.edit();
        editor.putLong(UPDATE_STATION_INFO_TIME, time);
        editor.commit();
    }

    /**
     * The stored long is boxed on return and reads 0 when unset.
     */
    public Long getStationInfoUpdateTime() {
        return mySharedPreferences.getLong(UPDATE_STATION_INFO_TIME, 0);
    }

    public void setGoToBackgroundTime(Long time) {
        Editor editor = mySharedPreferences.edit();
        editor.putLong(GO_TO_BACKGROUND_TIME, time);
        editor.commit();
    }

    public long getGoToBackgroundTime() {
        return mySharedPreferences.getLong(GO_TO_BACKGROUND_TIME, 0);
    }

    public void setMemberCardShowed(boolean showed) {
        Editor editor = mySharedPreferences.edit();
        editor.putBoolean(MEMBER_CARD_SHOWED, showed);
        editor.commit();
    }

    public boolean getMemberCardShowed() {
        return mySharedPreferences.getBoolean(MEMBER_CARD_SHOWED, false);
    }

    public int getMissedTimes() {
        return mySharedPreferences.getInt(MISSED_TIMES, 0);
    }

    public void setMissedTimes(int times) {
        Editor editor = mySharedPreferences.edit();
        editor.putInt(MISSED_TIMES, times);
        editor.commit();
    }

    public void setFirstStart(boolean firstStart) {
        Editor editor = mySharedPreferences.edit();
        editor.putBoolean(FIRST_START, firstStart);
        editor.commit();
    }

    public boolean isFirstStart() {
        // Defaults to true, so a new install reports a first start until setFirstStart(false) is
        // stored.
        return mySharedPreferences.getBoolean(FIRST_START, true);
    }

    public void increaseStartsCount() {
        // Reads the current count and commits one more, for example 3 becomes 4; with nothing
        // stored, the first call stores 1.
        mySharedPreferences.edit().putInt(STARTS_COUNT, getStartsCount() + 1).commit();
    }

    public int getStartsCount() {
        return mySharedPreferences.getInt(STARTS_COUNT, 0);
    }

    public void setRateDialogLastShowTime(Long time) {
        Editor editor = mySharedPreferences.edit();
        editor.putLong(RATE_DIALOG_LAST_SHOW_TIME, time);
        editor.commit();
    }

    public Long getRateDialogLastShowTime() {
        return mySharedPreferences.getLong(RATE_DIALOG_LAST_SHOW_TIME, 0);
    }

    public void setRateDialogCounter(int counter) {
        Editor editor = mySharedPreferences.edit();
        editor.putInt(RATE_DIALOG_COUNTER, counter);
        editor.commit();
    }

    public int getRateDialogCounter() {
        return mySharedPreferences.getInt(RATE_DIALOG_COUNTER, 0);
    }

    public void setAppVersion(String version) {
        Editor editor = mySharedPreferences.edit();
        editor.putString(APP_VERSION, version);
        editor.commit();
    }

    public String getAppVersion() {
        // Reads "0" when no version has been stored.
        return mySharedPreferences.getString(APP_VERSION, "0");
    }

    public void setFacebookUserId(String userId) {
        Editor editor = mySharedPreferences.edit();
        editor.putString(FACEBOOK_USER_ID, userId);
        editor.commit();
    }

    public String getFacebookUserId() {
        // Returns an empty string, not null, when no id is stored.
        return mySharedPreferences.getString(FACEBOOK_USER_ID, "");
    }

    /**
     * USER_LOGIN_2 is a different key in a different file from the USER_LOGIN used by storeCreds
     * and restoreCreds.
     */
    public void setUserLogin(String userLogin) {
        Editor editor = mySharedPreferences.edit();
        editor.putString(USER_LOGIN_2, userLogin);
        editor.commit();
    }

    public String getUserLogin() {
        return mySharedPreferences.getString(USER_LOGIN_2, "");
    }

    public void setUserPassword(String s) {
        Editor editor = mySharedPreferences.edit();
        editor.putString(USER_PSWD, s);
        editor.commit();
    }

    public String getUserPassword() {
        return mySharedPreferences.getString(USER_PSWD, "");
    }

    public boolean isAccountDeletionRequested() {
        return mySharedPreferences.getBoolean(ACCOUNT_DELETION_REQUESTED, false);
    }

    public void setAccountDeletionRequested(boolean value) {
        mySharedPreferences.edit().putBoolean(ACCOUNT_DELETION_REQUESTED, value).commit();
    }

    /**
     * Each call returns a new view that holds no values of its own; every method reads the
     * preferences at the moment it is called.
     */
    public CredentialsProvider getCredentialsProvider() {
        return new CredentialsProvider() {
            @Override
            public String getLogin() {
                return SettingsProvider.this.getLogin();
            }

            @Override
            public String getPassword() {
                return SettingsProvider.this.getPassword();
            }

            @Override
            public boolean isValidCredentials() {
                String login = SettingsProvider.this.getLogin();
                String password = SettingsProvider.this.getPassword();

                // Both values must be non-null and non-empty, so login "a" with password "" gives
                // false.
                return login != null && login.length() != 0 && password != null && password.length() != 0;
            }
        };
    }
}
