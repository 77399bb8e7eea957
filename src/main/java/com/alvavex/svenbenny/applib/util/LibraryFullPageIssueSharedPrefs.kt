/*
 * Stores and reads one boolean under IS_SINGLE_ISSUE in the private PREF_NAME preferences file.
 */
package com.alvavex.svenbenny.applib.util

import android.content.Context
import android.content.SharedPreferences

class LibraryFullPageIssueSharedPrefs(var context: Context) {
    var pref: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    private var editor: SharedPreferences.Editor = pref.edit()
    fun setIsSingleIssue(isSingleIssue: Boolean) {
        editor.putBoolean(IS_SINGLE_ISSUE, isSingleIssue)
        // commit writes synchronously, so the value is saved before the setter returns. One editor
        // is reused for every write.
        editor.commit()
    }
    fun isSingleIssue(): Boolean{
        // Returns false until a value has been set.
        return  pref.getBoolean(IS_SINGLE_ISSUE, false)
    }

    companion object {
        const val PREF_NAME = "LibraryFullPageIssueSharedPrefs"
        const val IS_SINGLE_ISSUE = "isSingleIssue"
    }
}
