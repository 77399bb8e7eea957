/*
 * Handles incoming cloud messages given to this job service: send-error and deleted-message events
 * are only logged, while a regular message becomes a system notification and, when a
 * FulfillmentService instance is returned, also requests a library update. sendNotification parses
 * the JSON in the "payload" extra into a GcmMessage. It gets the text from getNotificationMessage
 * and the deep-link URI from getNotificationUri, then posts a notification whose tap opens
 * WhiteLabelActivity with that URI. Notification ids come from a counter kept in a private
 * SharedPreferences file, which onCreate opens and which must be open before any work is handled.
 */
package com.alvavex.svenbenny.whitelabelapplication.gcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.google.android.gms.gcm.GoogleCloudMessaging
import com.google.gson.Gson
import com.alvavex.svenbenny.applib.gcm.GcmJobIntentService
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity

class WhiteLabelJobIntentService : GcmJobIntentService() {

    companion object {
        private const val LOG_TAG = "WhiteLabelIntentService"
        /**
         * Name of the SharedPreferences file opened in onCreate; it stores the
         * "notificationNumber" counter.
         */
        val PREFERENCE_FILE = "com.alvavex.svenbenny.whitelabelapplication.gcm.WhiteLabelIntentService"
    }

    /**
     * Reloaded from prefs before each post, so its starting value of 0 matters only until the
     * first read.
     */
    var NOTIFICATION_ID = 0
    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences

    override fun onHandleWork(intent: Intent) {
        val extras = intent.extras!!
        val messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent)

        LogUtils.d(LOG_TAG, "onHandleIntent:\nintent: $intent\n\ttype: $messageType\n\textras: $extras")

        // An empty bundle skips every branch, but super.onHandleWork below still runs.
        if (!extras.isEmpty) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR == messageType) {
                LogUtils.e(LOG_TAG, "Send error: $extras")
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED == messageType) {
                LogUtils.e(LOG_TAG, "Deleted messages on server: $extras")
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE == messageType) {
                // The notification is posted before the library update is requested; both happen
                // only for the regular message type.
                sendNotification(extras)
                LogUtils.d(LOG_TAG, "Received message: $extras")

                // When no service instance is returned, only the notification is shown.
                val service = FulfillmentService.getService()

                if (service != null) {
                    service.requestLibraryUpdate()
                }
            }
        }

        super.onHandleWork(intent)
    }

    /**
     * Picks the text by precedence: an explicit message wins; otherwise the push_new_issue_message
     * template with its placeholder replaced by issueTitle; null if neither field is set.
     */
    private fun getNotificationMessage(gcmMessage: GcmMessage?): String? {
        if (gcmMessage == null) return null
        if (gcmMessage.message != null) return gcmMessage.message
        if (gcmMessage.issueTitle == null) return null

        // The placeholder may appear as escaped "%&amp;" or plain "%&"; the escaped form is
        // checked first so it is replaced whole rather than leaving "amp;" behind, e.g. template
        // "New: %&" with title "May" gives "New: May".
        val str = if (resources.getString(R.string.push_new_issue_message).contains("%&amp;")) {
            resources.getString(R.string.push_new_issue_message)
                    .replace("%&amp;", gcmMessage.issueTitle!!)
        } else {
            resources.getString(R.string.push_new_issue_message)
                    .replace("%&", gcmMessage.issueTitle!!)
        }

        return str
    }

    private fun getNotificationUri(gcmMessage: GcmMessage?): Uri {
        val uri = if (gcmMessage != null && gcmMessage.issueId != -1L) {
            Uri.parse("internal://issue/" + gcmMessage.issueId)
        } else {
            Uri.parse("internal://library/open")
        }

        return uri
    }

    private fun sendNotification(msgBundle: Bundle) {
        val gson = Gson()

        // When parsing yields null, nothing is posted.
        val gcmMessage = gson.fromJson(msgBundle.getString("payload"), GcmMessage::class.java)

        if (gcmMessage == null) {
            return
        }

        val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val messageUri = getNotificationUri(gcmMessage)

        val message = getNotificationMessage(gcmMessage)

        // FLAG_IMMUTABLE exists only from API 23, so older devices pass no flags.
        val pIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(this, 0, Intent(Intent.ACTION_VIEW, messageUri, this,
                    WhiteLabelActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(this, 0, Intent(Intent.ACTION_VIEW, messageUri, this,
                    WhiteLabelActivity::class.java), 0)
        }

        // Channel id is brand_id with hyphens turned into underscores and cut to at most 30
        // characters: "my-brand" becomes "my_brand", while a 34-character id keeps only its first
        // 30.
        val channelId = if (resources.getString(R.string.brand_id).replace("-", "_").length > 30)
            resources.getString(R.string.brand_id).replace("-", "_").substring(0, 30)
        else resources.getString(R.string.brand_id).replace("-", "_")

        // Channels exist only from API 26; this one is registered again on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, "Notification",
                    NotificationManager.IMPORTANCE_HIGH)

            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern =
                    longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            mNotificationManager.createNotificationChannel(notificationChannel)
        }

        val notification = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(resources.getString(R.string.brand_app_name))
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setColor(resources.getColor(R.color.brand_color))
                .setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND
                        or Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)

        notification.setContentIntent(pIntent)

        // Each notification takes the stored counter as its id and the next value is saved, so
        // notifications get distinct ids rather than replacing one another: stored 4 posts id 4
        // and saves 5.
        this.NOTIFICATION_ID = prefs.getInt("notificationNumber", 0)

        mNotificationManager.notify(NOTIFICATION_ID, notification.build())

        // set the next notification number
        val editor = prefs.edit()
        editor.putInt("notificationNumber", ++NOTIFICATION_ID)
        // commit writes the new counter before returning.
        editor.commit()
    }

    override fun onCreate() {
        super.onCreate()
        // Opens the preferences before any onHandleWork call, which sendNotification depends on.
        prefs = getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
    }
}
