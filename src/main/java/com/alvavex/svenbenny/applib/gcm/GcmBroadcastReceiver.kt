/*
 * Receives push intents while holding a wake lock. For the registration action it stores the
 * registration id and sends it to the backend, through FcmManager or GcmManager depending on a
 * brand boolean resource. Then every intent without an "ll" extra, registration intents included,
 * is handed to a service. Before Android O it goes to GcmIntentService via startWakefulService;
 * from O on it goes to GcmJobIntentService via JobIntentService.enqueueWork. getIntentServiceName
 * makes the same version split, so the component always matches the start method used, and it is
 * open so subclasses can supply their own services.
 */
package com.alvavex.svenbenny.applib.gcm

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils

import androidx.core.app.JobIntentService
import androidx.legacy.content.WakefulBroadcastReceiver

import com.alvavex.designd.messaging.gcm.GcmManager
import com.alvavex.svenbenny.applib.R
import com.alvavex.svenbenny.applib.fcm.FcmManager

open class GcmBroadcastReceiver : WakefulBroadcastReceiver() {

    /**
     * Return the name of IntentService that will handle push notification intents
     * @param context application context
     * @return ComponentName of IntentService
     */
    open fun getIntentServiceName(context: Context): ComponentName {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ComponentName(
                    context.packageName,
                    GcmJobIntentService::class.java.name
            )
        } else {
            ComponentName(
                    context.packageName,
                    GcmIntentService::class.java.name
            )
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // An empty or missing registration id is skipped and nothing is stored.
        if (intent.action!=null && intent.action == ACTION_REGISTRATION_CALLBACK_INTENT && intent.extras != null) {
                val resId = intent.extras!!.getString("registration_id")
            if (!TextUtils.isEmpty(resId)) {
                // The brand flag alone decides which manager stores the id and sends it.
                if (context.resources.getBoolean(R.bool.brand_firebase_push_enabled)) {
                    val fcmManager = FcmManager.getInstance()!!
                    fcmManager.storeRegistrationId(resId)
                    fcmManager.sendRegistrationIdToBackend()
                } else {
                    val gcmManager = GcmManager.instance
                    gcmManager.storeRegistrationId(resId)
                    gcmManager.sendRegistrationIdToBackend()
                }
            }
        }

        // For disabling LL-related notifications
        var isLLNotification = false

        // Extras were checked non-null just before, so the non-null assertion on containsKey
        // holds.
        if(intent.extras != null && intent.extras?.containsKey("ll")!!){
            isLLNotification = true
        }
        // Explicitly specify that GcmIntentService will handle the intent; from O on, its job form.
        if (!isLLNotification && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // startWakefulService holds a wake lock until the service calls completeWakefulIntent
            // for this intent.
            startWakefulService(
                    context,
                    intent.setComponent(getIntentServiceName(context))
            )
        } else if (!isLLNotification) {
            // enqueueWork keeps its own wake lock for the job, and every enqueue here uses the
            // same JOB_ID.
            JobIntentService.enqueueWork(context, getIntentServiceName(context), JOB_ID, intent)
        }
    }

    companion object {
        private const val ACTION_REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION"
        private const val JOB_ID = 1000
    }
}
