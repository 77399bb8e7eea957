/*
 * When the timer fires and the dialog is still showing, it posts a ShowLogOutEvent with show set
 * to 1 but leaves the dialog open.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.Dialog
import com.alvavex.svenbenny.whitelabelapplication.events.ShowLogOutEvent
import de.greenrobot.event.EventBus
import java.util.TimerTask

class UserRoleTimerTask(private val dialog: Dialog?) : TimerTask() {
    override fun run() {
        if (dialog != null && dialog.isShowing) {
            val closeEvent = ShowLogOutEvent()
            closeEvent.show = 1
            EventBus.getDefault().post(closeEvent)
        }
    }
}
