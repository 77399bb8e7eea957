/*
 * Application subclass that enables multidex before startup, exposes itself as a process-wide
 * singleton, hooks analytics into every activity's lifecycle, and requests push token registration
 * only when both Firebase resource flags are true.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.alvavex.svenbenny.applib.analytics.AnalyticsManager
import com.alvavex.svenbenny.applib.fcm.FcmManager

class WhiteLabelApplication : MultiDexApplication() {
    companion object {
        lateinit var instance: WhiteLabelApplication
            private set
    }

    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Reading instance before this assignment throws UninitializedPropertyAccessException.
        instance = this
        registerActivityLifecycleCallbacks(AnalyticsManager.instance)


        if (resources.getBoolean(R.bool.fcm_json_enabled)) {
            if (resources.getBoolean(R.bool.brand_firebase_push_enabled)) {
                FcmManager.getInstance()?.registerPushNotificationToken()
            }
        }
    }
}
