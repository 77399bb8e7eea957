/*
 * Takes broadcasts and checks for the GCM registration callback action. When that callback carries
 * a non-empty registration_id extra, the id is saved through the shared GcmManager and then sent
 * to the backend. Every intent, matching or not, is then passed to GcmIntentService under a wake
 * lock.
 */
package com.alvavex.designd.messaging.gcm

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.legacy.content.WakefulBroadcastReceiver

open class GcmBroadcastReceiver : WakefulBroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Only the registration callback is inspected here; other actions go straight to the
        // forwarding step below.
        if (action != null && action == ACTION_REGISTRATION_CALLBACK_INTENT) {
            val extras = intent.extras
            if (extras != null) {
                val regId = intent.extras?.getString("registration_id")
                if (!TextUtils.isEmpty(regId)) {
                    val gcmManager = GcmManager.instance
                    regId?.let {
                        gcmManager.storeRegistrationId(it)
                    }
                    gcmManager.sendRegistrationIdToBackend()
                }
            }
        }
        // setComponent retargets the received intent itself at the service. startWakefulService
        // holds a wake lock until that service calls completeWakefulIntent.
        startWakefulService(context, intent.setComponent(getIntentServiceName(context)))
    }

    fun getIntentServiceName(context: Context): ComponentName {
        return ComponentName(context.packageName, GcmIntentService::class.java.name)
    }

    companion object {
        private const val ACTION_REGISTRATION_CALLBACK_INTENT =
            "com.google.android.c2dm.intent.REGISTRATION"
    }
}
