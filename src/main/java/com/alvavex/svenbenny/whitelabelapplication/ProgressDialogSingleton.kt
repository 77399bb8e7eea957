/*
 * Keeps one shared, non-cancellable progress dialog that shows the library revoke-check message,
 * reached through a lazily created process-wide instance. Both show and dismiss act on the same
 * stored dialog.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.Activity
import android.app.ProgressDialog
import com.alvavex.svenbenny.whitelabelapplication.R

class ProgressDialogSingleton {

    private var dialog: ProgressDialog? = null

    fun dismiss() {
        dialog?.let {
            if (it.isShowing) it.dismiss()
        }
    }

    fun show(activity: Activity) {
        // Returns early while a dialog is showing, so repeated calls never stack a second dialog.
        if (dialog?.isShowing == true) return
        dialog = ProgressDialog(activity).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage(activity.resources.getString(R.string.library_check_revoke_dialog))
            show()
        }

    }

    companion object {

        private var mInstance: ProgressDialogSingleton? = null

        /**
         * Synchronized so that concurrent first calls create only one instance.
         */
        @Synchronized
        fun getInstance(): ProgressDialogSingleton {
            if (mInstance == null) {
                mInstance = ProgressDialogSingleton()
            }
            return mInstance!!
        }
    }
}
