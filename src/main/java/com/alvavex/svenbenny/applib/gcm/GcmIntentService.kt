/*
 * Service that, for each intent, only releases the wake lock that startWakefulService took; it is
 * open so subclasses can add handling.
 */
package com.alvavex.svenbenny.applib.gcm

import android.app.IntentService
import android.content.Intent

import androidx.legacy.content.WakefulBroadcastReceiver

open class GcmIntentService : IntentService {
    constructor() : super("GcmIntentService")
    /**
     * workerName names the service's worker thread.
     */
    constructor(workerName: String) : super(workerName) {}

    public override fun onHandleIntent(intent: Intent?) {
        // Release the power lock
        WakefulBroadcastReceiver.completeWakefulIntent(intent!!)
    }
}
