/*
 * Static wrapper over a private SharedPreferences file that holds a trigger action's name, its
 * value and an int read marker. getInstance must be called with a Context before any other method,
 * because it creates the shared preferences and editor fields; calling any other method first
 * throws NullPointerException. Every write commits synchronously through the one shared editor.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ClickableAreaTriggerActionState {
	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences.Editor mPrefsEditor;

	public static final String PREFERENCE_FILE = "ClickableAreaTriggerActionState";

	public static final String CLICKABLE_AREA_TRIGGER_ACTION_NAME = "clickable_area_trigger_action_name";
	public static final String CLICKABLE_AREA_TRIGGER_ACTION_VALUE = "clickable_area_trigger_action_value";
	public static final String CLICKABLE_AREA_TRIGGER_ACTION_READ = "clickable_area_trigger_action_read";

	private ClickableAreaTriggerActionState() {
	}

	// Get the instance
	public static void getInstance(Context context) {
		// Only the first call opens the file; the contexts passed on later calls are ignored.
		if (mSharedPreferences == null) {
			mSharedPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
			mPrefsEditor = mSharedPreferences.edit();
		}
	}

	// Save values
	public static void saveName(String values) {
		mPrefsEditor.putString(CLICKABLE_AREA_TRIGGER_ACTION_NAME, values);
		// commit blocks until the write finishes and returns whether it succeeded; that result is
		// discarded here.
		mPrefsEditor.commit();
	}

	public static void saveValue(String values) {
		mPrefsEditor.putString(CLICKABLE_AREA_TRIGGER_ACTION_VALUE, values);
		mPrefsEditor.commit();
	}

	public static void saveReadValue(int values) {
		mPrefsEditor.putInt(CLICKABLE_AREA_TRIGGER_ACTION_READ, values);
		mPrefsEditor.commit();
	}

	// Get values
	public static String getName() {
		// A missing key reads as an empty string, so a name never saved and an empty saved name
		// look the same.
		return mSharedPreferences.getString(CLICKABLE_AREA_TRIGGER_ACTION_NAME, "");
	}

	public static String getValue() {
		return mSharedPreferences.getString(CLICKABLE_AREA_TRIGGER_ACTION_VALUE, "");
	}

	public static int getReadValue() {
		// An unset read marker reads as 0.
		return mSharedPreferences.getInt(CLICKABLE_AREA_TRIGGER_ACTION_READ, 0);
	}

	// Delete values
	public static void removeName() {
		mPrefsEditor.remove(CLICKABLE_AREA_TRIGGER_ACTION_NAME);
		mPrefsEditor.commit();
	}

	public static void removeValue() {
		mPrefsEditor.remove(CLICKABLE_AREA_TRIGGER_ACTION_VALUE);
		mPrefsEditor.commit();
	}

	public static void removeReadValue() {
		mPrefsEditor.remove(CLICKABLE_AREA_TRIGGER_ACTION_READ);
		mPrefsEditor.commit();
	}

	// Clear preference
	public static void clearAll() {
		// Removes every key in this preferences file, not only the three above, and commits.
		mPrefsEditor.clear().commit();
	}

}
