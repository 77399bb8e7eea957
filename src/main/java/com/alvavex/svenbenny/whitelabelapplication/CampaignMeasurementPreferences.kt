/*
 * Keeps a campaign referrer string in a private SharedPreferences file through a process-wide
 * singleton. getInstance must run first, because every other method dereferences the cached
 * preferences or editor with !! and otherwise throws.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context
import android.content.SharedPreferences

object CampaignMeasurementPreferences {
    val PREFERENCE_FILE = "CampaignMeasurementPreferences"
    val REFERRER_NAME = "referrer_name"

    private var mSharedPreferences: SharedPreferences? = null
    private var mPrefsEditor: SharedPreferences.Editor? = null

    /**
     * Initialises only once: later calls, even with another Context, keep the first preferences
     * and editor.
     */
    fun getInstance(context: Context) {

        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
            mPrefsEditor = mSharedPreferences!!.edit()
        }

    }

    fun saveReferrer(referrer: String) {
        mPrefsEditor!!.putString(REFERRER_NAME, referrer)
        // commit writes synchronously and returns whether the write succeeded; that result is
        // ignored here.
        mPrefsEditor!!.commit()
    }

    fun getReferrer(): String? {
        // Gives an empty string, not null, when no referrer has been saved.
        return mSharedPreferences!!.getString(REFERRER_NAME, "")
    }

    fun removeReferrer() {
        mPrefsEditor!!.remove(REFERRER_NAME)
        mPrefsEditor!!.commit()
    }

    fun clearAll() {
        mPrefsEditor!!.clear()
        mPrefsEditor!!.commit()

    }


}
