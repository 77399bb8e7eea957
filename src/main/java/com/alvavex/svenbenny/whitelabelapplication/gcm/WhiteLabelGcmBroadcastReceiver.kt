package com.alvavex.svenbenny.whitelabelapplication.gcm

import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.alvavex.svenbenny.applib.gcm.GcmBroadcastReceiver

/**
 * The app's push receiver: messages go to its own services, which show them as notifications.
 */
class WhiteLabelGcmBroadcastReceiver : GcmBroadcastReceiver() {

    override fun getIntentServiceName(context: Context): ComponentName {
        // From Android O on, apps are limited in starting background services, so the job-based
        // service is used there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ComponentName(context.packageName, WhiteLabelJobIntentService::class.java.name)
        } else {
            ComponentName(context.packageName, WhiteLabelIntentService::class.java.name)
        }
    }
}
