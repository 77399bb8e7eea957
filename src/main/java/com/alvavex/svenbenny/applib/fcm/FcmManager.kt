package com.alvavex.svenbenny.applib.fcm

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

/**
 * The Firebase counterpart of the GCM manager: gets the push token from Firebase Messaging,
 * persists it with the app version and registers it with the backend through the
 * [FulfillmentService], retrying until the backend takes it.
 */
class FcmManager private constructor(private val context: Context) {

    private var regID: String? = null
    private var binder: FulfillmentService.FulfillmentBinder? = null

    private val registerGCMIdListener: Listeners.RegisterGCMIdListener =
        object : Listeners.RegisterGCMIdListener {
            override fun onFail() {
                LogUtils.d(TAG, "Failed to register push token.")
                // Sent again after REGISTER_RETRY_DELAY ms (10 s), on each failure.
                Handler(Looper.getMainLooper()).postDelayed(
                    { sendRegistrationIdToBackend() },
                    REGISTER_RETRY_DELAY.toLong()
                )
            }

            override fun onSuccess() {
                LogUtils.d(TAG, "Successfully registered push token.")
            }
        }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, iBinder: IBinder) {
            // This cast holds only for the local binder of a service in this process.
            binder = iBinder as FulfillmentService.FulfillmentBinder
            val service = binder!!.service

            // send right away if the app config is there, otherwise wait for it
            if (service.isAppConfigReceived) {
                sendRegistrationIdToBackend()
            } else {
                service.addAppConfigRequestListener(object : Listeners.AppConfigRequestListener {
                    override fun onResult(appConfig: AppConfig?) {
                        // The listener removes itself, so a later app config result does not send
                        // the token again.
                        service.removeAppConfigRequestListener(this)
                        sendRegistrationIdToBackend()
                    }
                })
            }
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            // While disconnected, sends are skipped; the next onServiceConnected sends again.
            binder = null
        }
    }

    init {
        // Bound through the application context, for the life of the process.
        context.bindService(
            Intent(context, FulfillmentService::class.java),
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    /**
     * Asks Firebase Messaging for the push token, then stores it and sends it to the backend
     */
    fun registerPushNotificationToken() {
        // With no executor given, the listener runs on the main thread.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The token is stored first because sendRegistrationIdToBackend reads regID.
                storeRegistrationId(task.result)
                sendRegistrationIdToBackend()
            } else {
                LogUtils.e(TAG, "Unable to get the push token", task.exception)
            }
        }
    }

    /**
     * Persist the registrationId together with the current app version
     * @param regId Id to persist
     */
    fun storeRegistrationId(regId: String?) {
        regID = regId
        val appVersion = getAppVersion(context)
        LogUtils.d(TAG, "Saving push token on app version $appVersion")
        context.getSharedPreferences(FCM_PREF, Context.MODE_PRIVATE).edit()
            .putString(PROPERTY_REG_ID, regId)
            .putInt(PROPERTY_APP_VERSION, appVersion)
            .apply()
    }

    /**
     * Register regId with backend; before the service is connected, the connection sends it
     */
    fun sendRegistrationIdToBackend() {
        // Null and "" both stop here, so a send before any token is stored does nothing.
        if (TextUtils.isEmpty(regID)) {
            LogUtils.d(TAG, "Push token was empty($regID), unable to register with backend.")
            return
        }
        // With no binder yet the call is skipped; onServiceConnected sends once bound.
        binder?.service?.registerGCMId(regID!!, registerGCMIdListener)
    }

    companion object {
        private const val TAG = "FcmManager"

        private const val PROPERTY_APP_VERSION = "fcm_appVersion"
        private const val PROPERTY_REG_ID = "fcm_registration_id"
        private const val FCM_PREF = "fcm_pref_registration_id"

        //How long to wait before retrying the registration with the backend
        private const val REGISTER_RETRY_DELAY = 10000

        @Volatile
        private var sFcmManager: FcmManager? = null

        /**
         * The manager, on the context of the default FirebaseApp; null while there is none (the
         * brand's Firebase values are missing), and with it no push through Firebase.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): FcmManager? {
            if (sFcmManager == null) {
                // getInstance throws IllegalStateException while the default app is not
                // initialized. null is returned and nothing is cached, so the next call tries
                // again.
                val app = try {
                    FirebaseApp.getInstance()
                } catch (e: IllegalStateException) {
                    return null
                }
                // The application context is used so the binding made in init outlives any
                // activity.
                sFcmManager = FcmManager(app.applicationContext)
            }
            return sFcmManager
        }

        private fun getAppVersion(context: Context): Int {
            try {
                return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                // Failing to find its own package becomes an unchecked exception.
                throw RuntimeException("Could not get package name: " + e)
            }
        }
    }
}
