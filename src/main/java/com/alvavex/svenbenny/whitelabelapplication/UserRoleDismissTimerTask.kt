/*
 * When the timer fires while the dialog is still visible, it closes both that dialog and the
 * optional progress dialog and posts a ShowLogOutEvent with show set to 1. Otherwise it does
 * nothing.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.Dialog
import com.alvavex.svenbenny.mibkit.utils.AlvaVexProgressDialog
import com.alvavex.svenbenny.whitelabelapplication.events.ShowLogOutEvent
import de.greenrobot.event.EventBus
import java.util.TimerTask

class UserRoleDismissTimerTask(private val dialog: Dialog?, private val progressDialog: AlvaVexProgressDialog?) : TimerTask() {
    override fun run() {
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            progressDialog?.dismiss()
            val closeEvent = ShowLogOutEvent()
            closeEvent.show = 1
            EventBus.getDefault().post(closeEvent)
        }
    }
}
