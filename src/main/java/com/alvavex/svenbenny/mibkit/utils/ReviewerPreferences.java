/*
 * Keeps app flags, states and vertical ids in a private shared-preferences file, reached through
 * static save, get and remove methods. getInstance must run before any of them, because it sets
 * the static preferences, editor and LoginPreferences that every other method uses. Each save or
 * remove goes through the one shared editor and commits at once with commit(), which writes
 * synchronously. Getters return false or 0 when a key has never been saved.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

/**
 * The class deals with storing reviewer data in shared preferences
 * 
 */
public class ReviewerPreferences {
	/**
	 * Each key below is read, written and removed only through its own get, save and remove
	 * methods.
	 */
	public static final String MIB_IMPORT_ENABLE = "mib_import_enable";
	public static final String MIB_IMPORT_URL_STATE = "mib_import_url_state";
	public static final String LOGIN_ALERT = "show_login_alert";
	public static final String IMPORT_STATE_LOGIN = "import_state_login";
	public static final String PUSH_STATE_LOGOUT = "push_state_logout";
	public static final String PUSH_STATE = "push_state";
	public static final String LOGIN_SKIP_STATE = "login_skip_state";
	public static final String VERTICAL_POSITION = "vertical_position";
	public static final String MIB_PUSH_ALLOWED_STATE = "mib_push_allowed_state";


	// Property to check if Trial period expired
	public static final String TRIAL_PERIOD_EXPIRED = "trial_period_expired";

	/**
	 * Name of the shared preference file.
	 */
	public static final String PREFERENCE_FILE = "ReviewerPreferences";
	private static ReviewerPreferences instance;
	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences.Editor mPrefsEditor;
	private static LoginPreferences mLoginPreferences;
	/**
	 * Ids collected by saveVerticalIds during this process; it starts empty and is never filled
	 * from the stored file.
	 */
	public static HashSet<String> verticalPositions;

	/**
	 * Wipes every key in the file, vertical positions included, but leaves the in-memory
	 * verticalPositions set untouched.
	 */
	public static void clearAll() {
		mPrefsEditor.clear();
		mPrefsEditor.commit();
	}

	/**
	 * Runs only once, from the first getInstance call, so the set is created a single time.
	 */
	private ReviewerPreferences() {
		verticalPositions = new HashSet<String>();
	}

	/**
	 * Only the first call's context is used to open the file and build LoginPreferences; later
	 * calls return the same instance and ignore their argument.
	 */
	public static ReviewerPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new ReviewerPreferences();
			mSharedPreferences = context.getSharedPreferences(PREFERENCE_FILE,Context.MODE_PRIVATE);
			mPrefsEditor = mSharedPreferences.edit();
			mLoginPreferences = new LoginPreferences(context);
		}
		return instance;
	}

	public static void removeMibImportEnable() {
		mPrefsEditor.remove(MIB_IMPORT_ENABLE).commit();
	}

	public static void removeMibImportUrlState() {
		mPrefsEditor.remove(MIB_IMPORT_URL_STATE).commit();
	}

	public static void removeShowLoginAlert() {
		mPrefsEditor.remove(LOGIN_ALERT).commit();
	}

	public static void removeImportStateLogin() {
		mPrefsEditor.remove(IMPORT_STATE_LOGIN).commit();
	}

	public static void removePushStateLogOut() {
		mPrefsEditor.remove(PUSH_STATE_LOGOUT).commit();
	}

	public static void removePushState() {
		mPrefsEditor.remove(PUSH_STATE).commit();
	}

	public static void removeLoginSkipState() {
		mPrefsEditor.remove(LOGIN_SKIP_STATE).commit();
	}
	public static void removeVerticalPositions() {
		mPrefsEditor.remove(VERTICAL_POSITION).commit();
	}

	public static void saveMibImportEnable(boolean value) {
		mPrefsEditor.putBoolean(MIB_IMPORT_ENABLE, value).commit();
	}


	public static void saveMibImportUrlState(boolean value) {
		mPrefsEditor.putBoolean(MIB_IMPORT_URL_STATE, value).commit();
	}

	public static void saveShowLoginAlert(boolean value) {
		mPrefsEditor.putBoolean(LOGIN_ALERT, value).commit();
	}

	/**
	 * The import and push states are stored as ints, so their getters fall back to 0 rather than
	 * false.
	 */
	public static void saveImportStateLogin(int value) {
		mPrefsEditor.putInt(IMPORT_STATE_LOGIN, value).commit();
	}

	public static void savePushStateLogOut(boolean value) {
		mPrefsEditor.putBoolean(PUSH_STATE_LOGOUT, value).commit();
	}

	public static void savePushState(int value) {
		mPrefsEditor.putInt(PUSH_STATE, value).commit();
	}

	public static void saveLoginSkipState(boolean value) {
		mPrefsEditor.putBoolean(LOGIN_SKIP_STATE, value).commit();
	}

	public static void saveTrialPeriodExpired(boolean isExpired) {
		mPrefsEditor.putBoolean(TRIAL_PERIOD_EXPIRED, isExpired).commit();
	}



	public static boolean getMibImportEnable() {
		return mSharedPreferences.getBoolean(MIB_IMPORT_ENABLE, false);
	}

	public static boolean getMibImportUrlState() {
		return mSharedPreferences.getBoolean(MIB_IMPORT_URL_STATE, false);
	}

	public static boolean getShowLoginAlert() {
		return mSharedPreferences.getBoolean(LOGIN_ALERT, false);
	}

	public static boolean getPushStateLogOut() {
		return mSharedPreferences.getBoolean(PUSH_STATE_LOGOUT, false);
	}
	public static int getPushState() {
		return mSharedPreferences.getInt(PUSH_STATE, 0);
	}

	public static boolean getLoginSkipState() {
		return mSharedPreferences.getBoolean(LOGIN_SKIP_STATE, false);
	}
	/**
	 * Adds the id only while the set holds fewer entries than the login preferences' vertical
	 * count, then writes the whole set. For example, with a count of 3 and two ids held, a new id
	 * is added and saved, and a fourth call is ignored. A duplicate id under the cap leaves the
	 * size unchanged and rewrites the same set.
	 */
	public static void saveVerticalIds(String vId) {

		if (verticalPositions.size() < mLoginPreferences.getVerticalCount()) {
			verticalPositions.add(vId);
			mPrefsEditor.putStringSet(VERTICAL_POSITION, verticalPositions).commit();
		}
	}
	/**
	 * Reads the stored set rather than the in-memory one, and returns a new empty set when nothing
	 * was saved.
	 */
	public static HashSet<String> getVerticalPositions() {
		return (HashSet<String>) mSharedPreferences.getStringSet(VERTICAL_POSITION, new HashSet<String>());
	}
	/**
	 * Returns whether the trial period has expired.
	 *
	 * @return Whether the trial period has expired
	 */
	public static boolean isTrialPeriodExpired() {
		return mSharedPreferences.getBoolean(TRIAL_PERIOD_EXPIRED, false);
	}
	public static void saveMibPushAllowedState(boolean state) {
		mPrefsEditor.putBoolean(MIB_PUSH_ALLOWED_STATE, state).commit();
	}
	public static boolean getMibPushAllowedState() {
		return mSharedPreferences.getBoolean(MIB_PUSH_ALLOWED_STATE, false);
	}
	public static int getImportStateLogin() {
		return mSharedPreferences.getInt(IMPORT_STATE_LOGIN,0);
	}

}
