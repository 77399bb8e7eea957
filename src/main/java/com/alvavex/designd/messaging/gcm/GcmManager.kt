/*
 * Keeps a GCM registration id for the app and hands it to a bound FulfillmentService, which sends
 * it to the backend. As activity lifecycle callbacks, the singleton adopts as host the first
 * started activity that passes the Play Services check. On start it reads the cached id from
 * shared preferences, calls register() and binds the service; on stop it unbinds; on destroy it
 * detaches. register() either fetches a new id on a background task or sends the cached one, and a
 * failed send is retried through registerRunnable. The host activity, regID and binder are state
 * shared by all of these paths.
 */
package com.alvavex.designd.messaging.gcm

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.gcm.GoogleCloudMessaging
import com.alvavex.svenbenny.applib.R
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig
import java.io.IOException
import java.lang.ref.WeakReference

class GcmManager private constructor() : Application.ActivityLifecycleCallbacks {

    private var isInitialized = false
    /**
     * Host used as context for preferences, Play Services checks and binding; null until
     * onActivityStarted adopts one, and null again after the host is destroyed.
     */
    private var activity: Activity? = null
    /**
     * Empty or null means a fresh id is needed; written by the background task,
     * storeRegistrationId and onActivityStarted.
     */
    private var regID: String? = null

    private var binder: FulfillmentService.FulfillmentBinder? = null
    /**
     * Set as soon as bindService is called, before the connection arrives, so sends also require a
     * non-null binder.
     */
    private var isServiceBound = false
    private val registerGCMIdListener: Listeners.RegisterGCMIdListener =
        object : Listeners.RegisterGCMIdListener {
            override fun onFail() {
                LogUtils.d(TAG, "Failed to register gcm id.")
                // Each failure schedules registerRunnable 10000 ms later on the main thread. That
                // runnable sends again with this same listener, so failures keep retrying every 10
                // seconds until a send succeeds or the runnable aborts.
                Handler(Looper.getMainLooper()).postDelayed(
                    registerRunnable,
                    REGISTER_RETRY_DELAY.toLong()
                )
            }

            override fun onSuccess() {
                LogUtils.d(TAG, "Successfully registered gcm id.")
            }
        }

    private val registerRunnable: Runnable = Runnable {
        if (activity == null) { // if activity null, set by onActivityStart()
            LogUtils.e(TAG, "Context was null when trying to register gcm id")
            return@Runnable
        }

        // Falls back to the cached id; the registrationId getter dereferences activity, which the
        // check above guarantees is set.
        if (TextUtils.isEmpty(regID)) {
            regID = registrationId
            if (TextUtils.isEmpty(regID)) {
                LogUtils.e(TAG, "Unable to get gcm id, abort registration")
                return@Runnable
            }
        }

        sendRegistrationIdToBackend()
    }

    /**
     * Holds the one GcmManager; the companion's lazy instance delegates to it, so every caller
     * shares the same state.
     */
    private object InstanceHolder {
        val instance = GcmManager()
    }

    companion object {

        private const val TAG = "GcmManager"

        private const val PROPERTY_APP_VERSION = "gcm_appVersion"
        const val PROPERTY_REG_ID: String = "gcm_registration_id"


        //How long to wait before retrying the gcm id registration
        private const val REGISTER_RETRY_DELAY = 10000
        private const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000

        /**
         * Shared preferences key used to write/get regId to/from
         */
        const val GCM_PREF = "gcm_pref_registration_id"

        /**
         * Helper for initializing
         */
        val instance by lazy { InstanceHolder.instance }

        /**
         * Helper for fetching version code on register
         * @param context   The app context
         * @return          The app version code
         */
        private fun getAppVersion(context: Context): Int {
            // Looks up the app's own package; a NameNotFoundException is rethrown unchecked
            // instead of returning a version.
            try {
                val packageInfo =
                    context.packageManager.getPackageInfo(context.packageName, 0)
                return packageInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                throw RuntimeException("Could not get package name: " + e)
            }

        }
    }

    /**
     * Helper for checking if the users device supports gcm/google play
     * @param activity  Handle for the error dialog
     */
    private fun checkPlayServices(activity: Activity): Boolean {
        val resultCode: Int = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity)
        // Any non-success code returns false; recoverable codes also show the Play Services dialog
        // on the given activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                val errorDialog = GooglePlayServicesUtil.getErrorDialog(
                    resultCode,
                    activity, PLAY_SERVICES_RESOLUTION_REQUEST
                )
                errorDialog?.show()
            } else {
                LogUtils.d(TAG, "This device is not supported.")
            }
            return false
        }
        return true
    }

    /**
     * Helper for checking if there's an already registered id, if so, register for same app version,
     * if different, re-register.
     * @return An empty string if registration is required, and an actual id if it's already registered
     */
    private val registrationId: String
        get() {
            // Requires a non-null activity; both callers set or check it first.
            val gcmPreferences =
                activity!!.getSharedPreferences(GCM_PREF, Context.MODE_PRIVATE)
            val registrationId = gcmPreferences.getString(PROPERTY_REG_ID, "")!!
            if (registrationId.isEmpty()) {
                LogUtils.d(TAG, "Registration not found.")
                return ""
            }

            // Check if app was updated; if so, a new registration id is required.
            val registeredVersion = gcmPreferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE)
            val currentVersion = getAppVersion(activity!!)
            if (registeredVersion != currentVersion) {
                LogUtils.d(TAG, "App version changed.")
                return ""
            }
            return registrationId
        }

    /**
     * Register in the background OR send the regId to the backend
     */
    fun register() {
        // Sending the cached id only reaches the backend once the service is bound and connected;
        // until then it is silently skipped.
        if (TextUtils.isEmpty(this.regID)) {
            registerInBackground()
        } else {
            sendRegistrationIdToBackend()
        }
    }

    /**
     * Register gcm in the background
     */
    private fun registerInBackground() {
        // The task gets only a weak reference to the host, so it does not keep a destroyed
        // activity alive. activityRef must be set before execute because doInBackground
        // dereferences it with !!.
        RegisterTask().let {
            it.activityRef =
                WeakReference(activity)
            it.execute()
        }
    }

    inner class RegisterTask : AsyncTask<Void, Void, Void>() {

        var activityRef: WeakReference<Activity>? = null

        override fun doInBackground(vararg params: Void?): Void? {
            // If the activity is already gone when the task runs, nothing happens and the task
            // returns null.
            activityRef!!.get()?.apply {
                val senderId = resources.getString(R.string.push_gcm_sender_id)

                val senderIds = ArrayList<String>()
                if (!senderIds.contains(senderId)) {
                    senderIds.add(senderId)
                }

                if (senderIds.isEmpty()) {
                    LogUtils.e(TAG, "No senderIds available")
                } else {
                    try {
                        GoogleCloudMessaging.getInstance(this@apply).apply {
                            // This is a blocking call on the task's thread; on IOException, regID
                            // keeps its previous value.
                            this@GcmManager.regID = register(*senderIds.toTypedArray())
                        }
                    } catch (e: IOException) {
                        LogUtils.e(TAG, "Unable to register gcm", e)
                    }

                    // The send comes before the store because the send already reads regID set
                    // above. If the service is not yet connected, onServiceConnected sends later
                    // through register().
                    sendRegistrationIdToBackend()

                    // If registration failed, regID is null and the stored id is cleared.
                    storeRegistrationId(this@GcmManager.regID)
                }
            }

            return null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Only the host's destruction matters here. Unregistering stops all further callbacks, and
        // a pending registerRunnable then aborts because activity is null.
        if (activity === this.activity) {
            activity.application.unregisterActivityLifecycleCallbacks(this)
            this.activity = null
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // Before a host is adopted, every resumed activity is checked, so an unsupported device
        // shows the dialog or log on each resume.
        if (this.activity == null || activity === this.activity) {
            checkPlayServices(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}


    override fun onActivityStarted(activity: Activity) {
        // The first activity started after registering these callbacks (the one that registered
        // them) is the host; its start, stop and destroy drive registration and binding.
        if (this.activity == null || activity === this.activity) {
            if (checkPlayServices(activity)) {
                // The host is adopted only after the check passes; a failed check leaves activity
                // null, so the next started activity gets its turn.
                this.activity = activity
                // The id is re-read on every start, so a version change detected by the getter
                // makes register() fetch a new id.
                regID = registrationId
                register()

                // bind service
                activity.bindService(
                    Intent(activity, FulfillmentService::class.java),
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
                )
                isServiceBound = true

                isInitialized = true
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity === this.activity) {
            // binder is left set here because unbinding does not trigger onServiceDisconnected;
            // clearing isServiceBound is what blocks sends until the next start rebinds.
            if (isServiceBound) {
                activity.unbindService(serviceConnection)
                isServiceBound = false
            }
        }
    }

    /**
     * Our service connection
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, iBinder: IBinder) {
            // register() runs here because sends attempted before the connection existed were
            // skipped.
            binder = iBinder as FulfillmentService.FulfillmentBinder

            // register right away if the app config is there, otherwise wait for it
            if (binder!!.service.isAppConfigReceived) {
                register()
            } else {
                binder!!.service.addAppConfigRequestListener(object :
                    Listeners.AppConfigRequestListener {
                    override fun onResult(response: AppConfig?) {
                        // The listener removes itself first so it fires only once; the response,
                        // even if null, is unused.
                        binder!!.service.removeAppConfigRequestListener(this)

                        register()
                    }
                })
            }
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            binder = null
        }
    }

    /**
     * Register regId with backend(cc)
     */
    fun sendRegistrationIdToBackend() {
        if (TextUtils.isEmpty(this.regID)) {
            LogUtils.d(
                TAG,
                "Registration id was empty($regID), unable to register with backend."
            )
            return
        }

        // The binder check matters because isServiceBound turns true before the connection
        // actually arrives.
        if (isServiceBound && binder != null) {
            binder!!.service.registerGCMId(regID!!, registerGCMIdListener)
        }
    }

    /**
     * Persist the registrationId together with the current app version
     * @param regId Id to persist
     */
    fun storeRegistrationId(regId: String?) {
        // regID is updated even with no host to persist to. The version saved next to the id is
        // what the registrationId getter compares on the next start.
        regID = regId
        val activity = activity ?: return
        val prefs = activity.getSharedPreferences(GCM_PREF, Context.MODE_PRIVATE)
        val appVersion = getAppVersion(activity)
        LogUtils.d(TAG, "Saving regId on app version $appVersion")
        val editor = prefs.edit()
        editor.putString(PROPERTY_REG_ID, regId)
        editor.putInt(PROPERTY_APP_VERSION, appVersion)
        editor.apply()
    }
}
