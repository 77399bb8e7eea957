/*
 * Stores and reads one integer process id in a private SharedPreferences file. The preferences and
 * a single shared editor are opened once in the constructor and reused by every save.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context
import android.content.SharedPreferences

class AlvaVexPreferenceManager(context: Context?) {
    private var mSharedPreferences: SharedPreferences? = null
    private var mEditor: SharedPreferences.Editor? = null
    private var mContext: Context? = null

    init {
        mContext = context
        mSharedPreferences = mContext?.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        mEditor = mSharedPreferences?.edit()
    }

    fun getProcessId(): Int? {
        // Returns 0 when no id was ever saved, and throws if the manager was built with a null
        // context.
        return if (mSharedPreferences!!.contains(PREFS_PROCESS_ID)) {
            mSharedPreferences?.getInt(PREFS_PROCESS_ID, 0)
        } else 0
    }

    fun saveProcessId(processId: Int?) {
        // A null processId throws here, and commit writes the change synchronously.
        mEditor?.putInt(PREFS_PROCESS_ID, processId!!)
        mEditor?.commit()
    }

    companion object {
        private const val PREFS_PROCESS_ID = "process_id"
        private val PREFS_FILE = "AlvaVexPreferenceManager"
    }

}
