/*
 * Keeps a logout type number and a logout-enabled flag in a private SharedPreferences file of
 * their own, separate from the login file. Getters return 0 and false when nothing is saved. Each
 * save commits at once through one shared editor, and with no remove methods, values persist until
 * overwritten.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LogoutPreferences {

    private SharedPreferences mSharedPreferences;
    // Editor for Shared preferences
    private SharedPreferences.Editor mEditor;
    private Context mContext;

    // Sharedpref file name
    public static final String PREFERENCE_LOGOUT = "logoutPreferences";
    /**
     * Stored as an int; getLogoutType returns 0 both when unset and when 0 was saved.
     */
    public static final String PREFERENCE_LOGOUT_TYPE = "logoutType";
    public static final String PREFERENCE_LOGOUT_ENABLED = "logoutEnabled";

    public LogoutPreferences(Context context) {
        // Preferences
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_LOGOUT,
                Context.MODE_PRIVATE);

        // Editor
        mEditor = mSharedPreferences.edit();

        mContext = context;
    }

    // Getters

    public boolean getLogoutEnabled() {

        boolean mPreferenceLogoutEnabled = false;

        if (mSharedPreferences.contains(PREFERENCE_LOGOUT_ENABLED)) {
            mPreferenceLogoutEnabled = mSharedPreferences.getBoolean(PREFERENCE_LOGOUT_ENABLED, false);
        }
        return mPreferenceLogoutEnabled;
    }

    public int getLogoutType() {

        int mPreferenceLogoutType = 0;

        if (mSharedPreferences.contains(PREFERENCE_LOGOUT_TYPE)) {
            mPreferenceLogoutType = mSharedPreferences.getInt(PREFERENCE_LOGOUT_TYPE, 0);
        }
        return mPreferenceLogoutType;
    }


    // Save methods

    public void saveLogoutType(int logoutType) {

        mEditor.putInt(PREFERENCE_LOGOUT_TYPE, logoutType);
        mEditor.commit();
    }

    /**
     * Overwrites the flag in place; commit() writes it synchronously before returning.
     */
    public void saveLogoutEnabled(boolean enabled) {

        mEditor.putBoolean(PREFERENCE_LOGOUT_ENABLED, enabled);
        mEditor.commit();
    }


}
