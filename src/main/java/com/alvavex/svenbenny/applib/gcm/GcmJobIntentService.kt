package com.alvavex.svenbenny.applib.gcm

import android.content.Intent

import androidx.core.app.JobIntentService
import androidx.legacy.content.WakefulBroadcastReceiver

/**
 * The [GcmIntentService] of Android O and later, where background services cannot be started
 * from a receiver: push work runs as a job.
 */
open class GcmJobIntentService : JobIntentService() {

    /**
     * An override that skips this call leaves a wakeful receiver's wake lock held.
     */
    override fun onHandleWork(intent: Intent) {
        // Release the power lock, if the intent holds one
        WakefulBroadcastReceiver.completeWakefulIntent(intent)
    }
}
