/*
 * When the timer fires, it posts an OpenIdLoadLoginUrl event carrying true on the default
 * EventBus.
 */
package com.alvavex.svenbenny.whitelabelapplication

import com.alvavex.svenbenny.whitelabelapplication.events.OpenIdLoadLoginUrl
import de.greenrobot.event.EventBus
import java.util.TimerTask

class OpenIdUserInfoTimerTask : TimerTask() {
    override fun run() {
        EventBus.getDefault().post(OpenIdLoadLoginUrl(true))
    }
}
