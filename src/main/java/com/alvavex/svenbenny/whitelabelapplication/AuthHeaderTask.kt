/*
 * Runs ManageOAuth's user-role lookup in the background as a CoroutineTask. It passes along the
 * stored result string, the optional dialogs and the activity, and the pre- and post-execute hooks
 * do nothing.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import com.alvavex.svenbenny.applib.util.CoroutineTask
import com.alvavex.svenbenny.mibkit.utils.AlvaVexProgressDialog

class AuthHeaderTask(
    private val auth: ManageOAuth,
    private val result: String,
    private val dialog: Dialog?,
    private val activity: FragmentActivity,
    private val progressDialog: AlvaVexProgressDialog?
) : CoroutineTask<Void, Void, String>() {
    override fun onPreExecute() {}

    override fun doInBackground(vararg params: Void?): String? {
        auth.getUserRole(result, dialog, activity, progressDialog)
        // The task produces no value, so onPostExecute always receives null.
        return null
    }

    override fun onPostExecute(result: String?) {}
}
