/*
 * Ends the wakeful hand-off from the receiver: each intent only releases its wake lock and does no
 * other work.
 */
package com.alvavex.designd.messaging.gcm

import android.app.IntentService
import android.content.Intent
import androidx.legacy.content.WakefulBroadcastReceiver

class GcmIntentService @JvmOverloads constructor(name : String = "GcmIntentService") : IntentService(name){

    override fun onHandleIntent(intent: Intent?) {
        WakefulBroadcastReceiver.completeWakefulIntent(intent)
    }
}
