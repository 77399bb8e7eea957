/*
 * Static holder for one boolean in its own private preferences file. getInstance must be called
 * with a Context first to open the file and editor, because the other methods use those fields.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class EnableScrollForModalPopUp {
	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences.Editor mPrefsEditor;

	public static final String PREFERENCE_FILE = "EnableScrollForModalPopUp";

	public static final String ENABLE_SCROLL = "enable_scroll";

	private EnableScrollForModalPopUp() {
	}

	// Get the instance
	public static void getInstance(Context context) {
		if (mSharedPreferences == null) {
			mSharedPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
			mPrefsEditor = mSharedPreferences.edit();
		}
	}

	// Save values
	public static void setScrollEnable(boolean value) {
		mPrefsEditor.putBoolean(ENABLE_SCROLL, value);
		mPrefsEditor.commit();
	}

	// Get values
	public static boolean getScrollEnable() {
		// Reads false when the flag was never set or after removeName deleted its key.
		return mSharedPreferences.getBoolean(ENABLE_SCROLL, false);
	}

	// Delete values
	public static void removeName() {
		mPrefsEditor.remove(ENABLE_SCROLL);
		mPrefsEditor.commit();
	}

	// Clear preference
	public static void clearAll() {
		// Empties the whole file, which for reads has the same effect as removeName.
		mPrefsEditor.clear().commit();
	}

}
