/*
 * Stores and clears the app's session and supervisor state as key/value pairs in one private
 * SharedPreferences file, named by SESSION_PREFERENCES_KEY. Each public accessor passes its own
 * key to a few private helpers that open the file, then either read with a default or edit and
 * apply. Missing values read as an empty string or false, and several getters turn that empty
 * string into a sentinel such as "0" or "-1". Numbers are stored as strings and parsed on read.
 * removeAllSessionData groups the single removals into a session part and a supervisor part.
 */
package com.qualevik.daonlab;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.Locale;

public class SessionPreferences {

    /**
     * Used as the name of the preferences file itself, not as a key inside it; every accessor in
     * this class opens this one file.
     */
    public static final String SESSION_PREFERENCES_KEY = "com.qualevik.daonlab.SESSION_PREFERENCES_KEY";
    /**
     * Keys inside that file; changing any of these strings leaves values already stored under the
     * old string unreachable on installed devices.
     */
    private static final String OAUTH_TOKEN_KEY = "com.qualevik.daonlab.OAUTH_TOKEN_KEY";
    private static final String DOMAIN_KEY = "com.qualevik.daonlab.DOMAIN_KEY";
    private static final String SUBJECT_ID_KEY = "com.qualevik.daonlab.SUBJECT_ID_KEY";
    private static final String PROJECT_ID_KEY = "com.qualevik.daonlab.PROJECT_ID_KEY";
    private static final String SUBJECT_JSON_KEY = "com.qualevik.daonlab.SUBJECT_JSON_KEY";
    private static final String SESSION_ID_KEY = "com.qualevik.daonlab.SESSION_ID_KEY";
    private static final String SESSION_FREQ_KEY = "com.qualevik.daonlab.SESSION_FREQ_KEY";
    private static final String DEV_TOKEN_SEND_KEY = "com.qualevik.daonlab.sentTokenToServer";
    private static final String SESSION_ACCENTS_KEY = "com.qualevik.daonlab.SESSION_ACCENTS_KEY";
    private static final String USER_MODE_KEY = "com.qualevik.daonlab.USER_MODE_KEY";
    private static final String TOKEN_EXPIRE_DATE_KEY = "com.qualevik.daonlab.TOKEN_EXPIRE_DATE_KEY";
    private static final String WIFI_ONLY_KEY = "com.qualevik.daonlab.WIFI_ONLY_KEY";
    private static final String PROJECT_TYPE_KEY = "com.qualevik.daonlab.PROJECT_TYPE_KEY";
    private static final String PROJECT_NAME_KEY = "com.qualevik.daonlab.PROJECT_NAME_KEY";
    private static final String SUBJECT_CODE_KEY = "com.qualevik.daonlab.SUBJECT_CODE_KEY";
    private static final String PAY_REF_KEY = "com.qualevik.daonlab.PAY_REF_KEY";
    private static final String TEMP_PAY_REF_KEY = "com.qualevik.daonlab.TEMP_PAY_REF_KEY";
    private static final String SAVE_ON_DEVICE = "com.qualevik.daonlab.SAVE_ON_DEVICE";
    private static final String CANCEL_START_TIME = "com.qualevik.daonlab.CANCEL_START_TIME";
    private static final String PAUSE_NUMBER_SESSION = "com.qualevik.daonlab.PAUSE_NUMBER_SESSION";

    public static final String SESSION_METADATA_KEY = "com.qualevik.daonlab.SESSION_METADATA_KEY";
    public static final String READ_SESSIONS_FROM_SERVER_KEY = "com.qualevik.daonlab.READ_SESSIONS_FROM_SERVER_KEY";

    /**
     * Captured once when the class is initialised; every read and write below goes through this
     * one instance.
     */
    private static final DaonLabApplication application = DaonLabApplication.getApplication();

    /** Saves the oauth token to shared preferences */
    public static void saveOauthToken(String token) {
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, OAUTH_TOKEN_KEY, token);
    }

    /** Returns the oauth token from shared preferences */
    public static String getOauthToken() {
        return getStringValueFromPreferences(SESSION_PREFERENCES_KEY, OAUTH_TOKEN_KEY);
    }

    public static void removeOauthToken() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, OAUTH_TOKEN_KEY);
    }

    /**
     * Saves the domain to shared preferences.
     * @param domain domain
     */
    public static void saveDomain(String domain) {
        // The domain belongs to neither removal group, so it survives removeAllSessionData and is
        // cleared only by removeDomain.
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, DOMAIN_KEY, domain);
    }

    /** Returns the domain from shared preferences */
    public static String getDomain() {
        return getStringValueFromPreferences(SESSION_PREFERENCES_KEY, DOMAIN_KEY);
    }

    public static void removeDomain() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, DOMAIN_KEY);
    }

    /** Saves the subjectId to shared preferences */
    public static void saveSubjectId(String subjectId) {
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, SUBJECT_ID_KEY, subjectId);
    }

    /** Returns the subjectId from shared preferences */
    public static String getSubjectId() {
        return getStringValueFromPreferences(SESSION_PREFERENCES_KEY, SUBJECT_ID_KEY);
    }

    public static void removeSubjectId() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, SUBJECT_ID_KEY);
    }

    /** Saves the projectId to shared preference */
    public static void saveProjectId(String projectId) {
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, PROJECT_ID_KEY, projectId);
    }

    /** Returns the projectId from shared preference */
    public static String getProjectId() {
        return getStringValueFromPreferences(SESSION_PREFERENCES_KEY, PROJECT_ID_KEY);
    }

    public static void removeProjectId() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, PROJECT_ID_KEY);
    }

    /** Saves the subject's json to shared preferences */
    public static void saveSubjectJson(String subjectJson) {
        // The JSON is stored as a raw string with no parsing or validation, so any text given here
        // comes back unchanged.
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, SUBJECT_JSON_KEY, subjectJson);
    }

    /** Returns the subject's json from shared preferences*/
    public static String getSubjectJson () {
        return getStringValueFromPreferences(SESSION_PREFERENCES_KEY, SUBJECT_JSON_KEY);
    }

    public static void removeSubjectJson() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, SUBJECT_JSON_KEY);
    }

    /** Returns StringValueFromPreferences. */
    private static String getStringValueFromPreferences(String name, String key) {
        // A key that was never saved or has been removed reads as the empty string, never null, so
        // callers and the getters below test with isEmpty rather than for null.
        return getPrefs(name).getString(key, "");
    }

    /** Returns BooleanValueFromPreferences */
    private static boolean getBooleanValueFromPreferences(String name, String key) {
        // A missing key reads as false.
        return getPrefs(name).getBoolean(key, false);
    }

    /** Saves string value to preferences with key * */
    private static void saveStringValueToPreferences(String prefsName, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(prefsName).edit();
        // Under the Android contract a null value acts as a removal, so the key then reads back as
        // the empty string.
        editor.putString(key, value);
        // Commit the edits!
        editor.apply();
    }

    /** Saves boolean value to preferences with key * */
    private static void saveBooleanValueToPreferences(String name, String key, boolean value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a read
        // straight after sees the new value, but a process kill right after may lose it.
        SharedPreferences.Editor editor = getPrefs(name).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /** Removes string value from preferences with key * */
    public static void removeStringValueFromPreferences(String name, String key) {

        // Editor.remove drops the key whatever type it was stored under, so this helper also
        // clears boolean keys such as WIFI_ONLY_KEY; it takes the file name so callers can clear
        // keys in any file.
        SharedPreferences pref = getPrefs(name);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    /** Returns Shared Preferences. */
    private static SharedPreferences getPrefs(String name) {
        // MODE_PRIVATE limits the file to this app, and the platform keeps one SharedPreferences
        // instance per name, so repeated calls here share the same in-memory state.
        return application.getSharedPreferences(name, Activity.MODE_PRIVATE);
    }


    public static String getLastProjectSessionId() {
        // Returns the empty string when no session id has been saved or after removeSessionData
        // has run.
        return getStringValueFromPreferences(SESSION_PREFERENCES_KEY, SESSION_ID_KEY);
    }

    public static void removeLastProjectSessionId() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, SESSION_ID_KEY);
    }

    public static void saveLastProjectSessionId(String sessionId) {
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, SESSION_ID_KEY, sessionId);
    }

    /**
     * The frequency is kept as an opaque string; nothing here parses it.
     */
    public static String getLastSessionFreq() {
        return getStringValueFromPreferences(SESSION_PREFERENCES_KEY, SESSION_FREQ_KEY);
    }

    private static void removeLastSessionFreq() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, SESSION_FREQ_KEY);
    }

    public static void saveLastSessionFreq(String freq) {
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, SESSION_FREQ_KEY, freq);
    }

    public static boolean isDeviceTokenSend() {
        // Reads false until deviceTokenSend(true) has been called; neither removal group clears
        // this flag, so it survives removeAllSessionData.
        return getPrefs(SESSION_PREFERENCES_KEY).getBoolean(DEV_TOKEN_SEND_KEY, false);
    }

    public static void deviceTokenSend(boolean sent) {
        saveBooleanValueToPreferences(SESSION_PREFERENCES_KEY, DEV_TOKEN_SEND_KEY, sent);
    }

    /**
     * Removes both the session data and the supervisor data
     */
    public static void removeAllSessionData() {
        // Runs removeSessionData before cleanSupervisorData; the two touch disjoint keys, so their
        // order does not change the result. Domain, project name, pause time, the device-token
        // flag and the save-on-device flag are left in place.
        removeSessionData();
        cleanSupervisorData();
    }

    /**
     * Clears per-subject and per-session keys, each with its own apply. Afterwards getPayRefIndex
     * reads 0, getTempPayRefIndex reads -1 and getCancelStartTime reads "-1".
     */
    public static void removeSessionData() {
        removeLastProjectSessionId();
        removeLastSessionFreq();
        removeAccentsJson();
        removeSubjectId();
        removeSubjectJson();
        removeSubjectCode();
        removePayRefIndex();
        removeTempPayRefIndex();
        removeCancelStartTime();
    }

    /**
     * Clears login and project settings. Afterwards getOauthToken reads "", getTokenExpireDate
     * reads "0" and isWiFiOnly reads false.
     */
    public static void cleanSupervisorData() {
        removeOauthToken();
        removeTokenExpireDate();
        removeProjectId();
        removeWiFiOnly();
        removeProjectType();
        removeUserMode();
    }

    /**
     * Like the subject JSON, the accents value is stored and returned as an unparsed string.
     */
    public static String getAccentsJson() {
        return getStringValueFromPreferences(SESSION_PREFERENCES_KEY, SESSION_ACCENTS_KEY);
    }

    private static void removeAccentsJson() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, SESSION_ACCENTS_KEY);
    }

    public static void saveAccentsJson(String accents) {
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, SESSION_ACCENTS_KEY, accents);
    }

    public static String getUserMode() {
        return getStringValueFromPreferences(SESSION_PREFERENCES_KEY, USER_MODE_KEY);
    }

    public static void removeUserMode() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, USER_MODE_KEY);
    }

    public static void saveUserMode(String userMode) {
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, USER_MODE_KEY, userMode);
    }

    public static String getTokenExpireDate() {
        String time = getStringValueFromPreferences(SESSION_PREFERENCES_KEY, TOKEN_EXPIRE_DATE_KEY);
        // With nothing stored, the result is "0" rather than "", so a caller that parses it as a
        // number gets zero instead of an exception.
        return time.isEmpty() ? "0" : time;
    }

    private static void removeTokenExpireDate() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, TOKEN_EXPIRE_DATE_KEY);
    }

    public static void saveTokenExpireDate(String time) {
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, TOKEN_EXPIRE_DATE_KEY, time);
    }

    public static boolean isWiFiOnly() {
        return getPrefs(SESSION_PREFERENCES_KEY).getBoolean(WIFI_ONLY_KEY, false);
    }

    public static void saveWiFiOnly(boolean wifiOnly) {
        // Stored as a real boolean, unlike the numeric values in this class, which are stored as
        // strings.
        saveBooleanValueToPreferences(SESSION_PREFERENCES_KEY, WIFI_ONLY_KEY, wifiOnly);
    }

    public static void removeWiFiOnly() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, WIFI_ONLY_KEY);
    }

    public static String getProjectType() {
        return getStringValueFromPreferences(SESSION_PREFERENCES_KEY, PROJECT_TYPE_KEY);
    }

    public static void removeProjectType() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, PROJECT_TYPE_KEY);
    }

    public static void saveProjectType(String type) {
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, PROJECT_TYPE_KEY, type);
    }

    public static String getProjectName() {
        return getStringValueFromPreferences(SESSION_PREFERENCES_KEY, PROJECT_NAME_KEY);
    }

    public static void removeProjectName() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, PROJECT_NAME_KEY);
    }

    public static void saveProjectName(String name) {
        // The project name is not in cleanSupervisorData, so it persists after
        // removeAllSessionData until removeProjectName is called.
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, PROJECT_NAME_KEY, name);
    }

    public static String getSubjectCode() {
        return getStringValueFromPreferences(SESSION_PREFERENCES_KEY, SUBJECT_CODE_KEY);
    }

    private static void removeSubjectCode() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, SUBJECT_CODE_KEY);
    }

    public static void saveSubjectCode(String code) {
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, SUBJECT_CODE_KEY, code);
    }

    public static int getPayRefIndex() {
        String payRef = getStringValueFromPreferences(SESSION_PREFERENCES_KEY, PAY_REF_KEY);
        // An empty value maps to "0", so a fresh or cleared session starts at index 0. A stored
        // string that is not a valid int makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(payRef.isEmpty() ? "0" : payRef);
    }

    private static void removePayRefIndex() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, PAY_REF_KEY);
    }

    public static void savePayRefIndex(int index) {
        // Locale.US keeps the digits ASCII whatever the device locale; for example index 42 is
        // stored as "42" and -1 as "-1", both of which Integer.valueOf reads back.
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, PAY_REF_KEY, String.format(Locale.US, "%d", index));
    }

    public static boolean isDataSaveOnDevice() {
        // Reads false until saveDataSaveOnDevice(true) has been called; no removal method in this
        // class clears it.
        return getPrefs(SESSION_PREFERENCES_KEY).getBoolean(SAVE_ON_DEVICE, false);
    }

    public static void saveDataSaveOnDevice(boolean saveOnDevice) {
        saveBooleanValueToPreferences(SESSION_PREFERENCES_KEY, SAVE_ON_DEVICE, saveOnDevice);
    }

    public static int getTempPayRefIndex() {
        String tempPayRef = getStringValueFromPreferences(SESSION_PREFERENCES_KEY, TEMP_PAY_REF_KEY);
        // Unlike getPayRefIndex, a missing value reads as -1, so a caller can tell an unset
        // temporary index from a real index 0.
        return Integer.valueOf(tempPayRef.isEmpty() ? "-1" : tempPayRef);
    }

    private static void removeTempPayRefIndex() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, TEMP_PAY_REF_KEY);
    }

    public static void saveTempPayRefIndex(int index) {
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, TEMP_PAY_REF_KEY, String.format(Locale.US, "%d", index));
    }

    public static String getCancelStartTime() {
        String cancelStartTime = getStringValueFromPreferences(SESSION_PREFERENCES_KEY, CANCEL_START_TIME);
        // Returns the string "-1" when unset; the stored value is returned as given, without
        // parsing.
        return cancelStartTime.isEmpty() ? "-1" : cancelStartTime;
    }

    public static void removeCancelStartTime() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, CANCEL_START_TIME);
    }

    public static void setCancelStartTime(String timeStr) {
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, CANCEL_START_TIME, timeStr);
    }
    /**
     * Parsed with Long.valueOf, so an unset key yields 0L and a non-numeric stored string throws
     * NumberFormatException. removeSessionData does not clear this key; only
     * removePauseTimeNumberSession does.
     */
    public static long getPauseTimeNumberSession() {
        String pauseNumberSession = getStringValueFromPreferences(SESSION_PREFERENCES_KEY, PAUSE_NUMBER_SESSION);
        if(!pauseNumberSession.isEmpty()){
            return Long.valueOf(pauseNumberSession);
        }else {
            return 0L;
        }

    }

    public static void removePauseTimeNumberSession() {
        removeStringValueFromPreferences(SESSION_PREFERENCES_KEY, PAUSE_NUMBER_SESSION);
    }

    public static void setPauseTimeNumberSession(long timeStr) {
        // Saved as a decimal string with Locale.US so getPauseTimeNumberSession can parse it back;
        // for example 90000 is stored as "90000" and read back as 90000L.
        saveStringValueToPreferences(SESSION_PREFERENCES_KEY, PAUSE_NUMBER_SESSION, String.format(Locale.US, "%d", timeStr));
    }

}
