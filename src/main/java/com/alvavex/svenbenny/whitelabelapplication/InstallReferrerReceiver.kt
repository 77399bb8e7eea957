/*
 * Handles the install-referrer broadcast: when its referrer extra contains utm_source, it saves
 * the whole referrer string through CampaignMeasurementPreferences. A different action, a missing
 * extra or a referrer without utm_source is ignored.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class InstallReferrerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action == "com.android.vending.INSTALL_REFERRER" && intent.hasExtra("referrer")) {
            if (intent.getStringExtra("referrer")?.contains("utm_source") == true) {
                val referrerString = intent.getStringExtra("referrer")
                if (referrerString != null) {
                    CampaignMeasurementPreferences.getInstance(context)
                    CampaignMeasurementPreferences.saveReferrer(referrerString)
                }
            }
        }
    }
}
