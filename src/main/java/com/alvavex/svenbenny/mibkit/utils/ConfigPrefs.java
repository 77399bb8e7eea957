/*
 * Stores four settings, two booleans and two strings, in the SharedPreferences file named after
 * the app package. getInstance opens the file and editor on its first call and always returns the
 * same instance; save and the getters use those static fields, so getInstance must run first. save
 * writes all four values in a single commit.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {

    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Created eagerly; getInstance only sets up the static preferences fields around it.
     */
    private static final ConfigPrefs sharePref = new ConfigPrefs();

    private static final String PLAY_BACKGROUND_VIDEO = "play_background_video";
    private static final String HIGHLIGHT_SEARCH_BLOCK = "highlight_search_block";
    private static final String MIB_SEARCH_PLACEHOLDER = "mib_search_placeholder";
    private static final String MIB_SEARCH_MESSAGE = "mib_search_message";

    private ConfigPrefs() {
    }

    public static ConfigPrefs getInstance(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }
        return sharePref;
    }

    public void save(boolean playBackgroundVideo, boolean highlightSearchBlock,
                     String mibSearchPlaceholder, String mibSearchMessage) {
        editor.putBoolean(PLAY_BACKGROUND_VIDEO, playBackgroundVideo);
        editor.putBoolean(HIGHLIGHT_SEARCH_BLOCK, highlightSearchBlock);
        editor.putString(MIB_SEARCH_PLACEHOLDER, mibSearchPlaceholder);
        editor.putString(MIB_SEARCH_MESSAGE, mibSearchMessage);
        editor.commit();
    }

    public boolean isPlayBackgroundVideoEnabled() {
        // Both flags read false and both texts read empty when they were never saved.
        return sharedPreferences.getBoolean(PLAY_BACKGROUND_VIDEO, false);
    }

    public boolean isHighlightSearchBlockEnabled() {
        return sharedPreferences.getBoolean(HIGHLIGHT_SEARCH_BLOCK, false);
    }

    public String mibSearchPlaceholderText() {
        return sharedPreferences.getString(MIB_SEARCH_PLACEHOLDER, "");
    }

    public String mibSearchMessageText() {
        return sharedPreferences.getString(MIB_SEARCH_MESSAGE, "");
    }

    /**
     * clear removes every key in the package-named file, including keys this class never wrote.
     */
    public void clearAll() {
        editor.clear();
        editor.commit();
    }

}
