package com.alvavex.svenbenny.whitelabelapplication.gcm

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.google.android.gms.gcm.GoogleCloudMessaging
import com.google.gson.Gson
import com.alvavex.svenbenny.applib.gcm.GcmIntentService
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity

class WhiteLabelIntentService : GcmIntentService {
    constructor() : super(LOG_TAG)

    constructor(name: String) : super(name)

    /**
     * It is opened in onCreate, and because it is lateinit, reading it before then throws.
     */
    lateinit var prefs: SharedPreferences;
    /**
     * It is reloaded from prefs for every notification, so its value between calls only mirrors
     * the last id used.
     */
    var NOTIFICATION_ID: Int = 0
    companion object {
        val PREFERENCE_FILE = "com.alvavex.svenbenny.whitelabelapplication.gcm.WhiteLabelIntentService"
        private const val LOG_TAG = "WhiteLabelIntentService"
    }
    /**
     * An explicit message wins, and otherwise the issue title goes into the push_new_issue_message
     * string. The result is null when the payload is null or has neither a message nor a title.
     * The placeholder is first looked for in its escaped form "%&amp;" and otherwise as "%&".
     */
    private fun getNotificationMessage(gcmMessage: GcmMessage?): String? {
        if (gcmMessage == null) {
            return null
        }
        return if (gcmMessage.message != null) {
            gcmMessage.message
        } else if (gcmMessage.issueTitle == null) {
            null
        } else if (resources.getString(R.string.push_new_issue_message).contains("%&amp;")) {
            resources.getString(R.string.push_new_issue_message).replace("%&amp;", gcmMessage.issueTitle!!)
        } else {
            resources.getString(R.string.push_new_issue_message).replace("%&", gcmMessage.issueTitle!!)
        }
    }

    private fun getNotificationUri(gcmMessage: GcmMessage?): Uri {
        return if (gcmMessage != null && gcmMessage.issueId != -1L) {
            Uri.parse("internal://issue/" + gcmMessage.issueId)
        } else {
            Uri.parse("internal://library/open")
        }
    }

    private fun sendNotification(msgBundle: Bundle) {
        val gcmJson = msgBundle.getString("payload")
        // Gson returns null for a missing or empty payload, and then no notification is posted.
        val gcmMessage = Gson().fromJson(gcmJson, GcmMessage::class.java) ?: return
        val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val msgUri = getNotificationUri(gcmMessage)
        val notificationMessage = getNotificationMessage(gcmMessage)
        val contentIntent: PendingIntent
        // PendingIntent.FLAG_IMMUTABLE exists only from API 23, so older devices pass no flags.
        contentIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(this, 0,
                Intent(Intent.ACTION_VIEW, msgUri, this, WhiteLabelActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(this, 0,
                Intent(Intent.ACTION_VIEW, msgUri, this, WhiteLabelActivity::class.java), 0)
        }

        val mBuilder = NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.app_icon)
            .setContentTitle(resources.getString(R.string.brand_app_name))
            .setStyle(NotificationCompat.BigTextStyle().bigText(notificationMessage))
            .setContentText(notificationMessage)
            .setColor(resources.getColor(R.color.brand_color))
            .setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND
                or Notification.DEFAULT_LIGHTS)
            .setAutoCancel(true)
        mBuilder.setContentIntent(contentIntent)

        // With a stored count of 3, this notification uses id 3 and 4 is written back; a fresh
        // install starts at id 0.
        NOTIFICATION_ID = prefs.getInt("notificationNumber", 0)
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build())
        val editor = prefs.edit()
        // increase the number so the next notification gets his own id
        editor.putInt("notificationNumber", ++NOTIFICATION_ID)
        // commit writes synchronously, so the new count is stored before the next message is
        // handled.
        editor.commit()
    }

    override fun onCreate() {
        super.onCreate()

        prefs = getSharedPreferences(WhiteLabelIntentService.PREFERENCE_FILE, MODE_PRIVATE)
    }

    override fun onHandleIntent(intent: Intent?) {
        // The !! calls assume a non-null intent and extras, and either being null throws
        // NullPointerException.
        val extras = intent!!.extras
        val gcm = GoogleCloudMessaging.getInstance(this)
        val messageType = gcm.getMessageType(intent)

        LogUtils.d(LOG_TAG, "onHandleIntent:\nintent: $intent\n\ttype: $messageType\n\textras: $extras")
        if (!extras!!.isEmpty) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR == messageType) {
                LogUtils.e(LOG_TAG, "Send error: $extras")
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED == messageType) {
                LogUtils.e(LOG_TAG, "Deleted messages on server: $extras")
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE == messageType) {
                sendNotification(extras)
                LogUtils.d(LOG_TAG, "Received message: $extras")

                // The ?. skips the library update when getService returns null.
                FulfillmentService.getService()?.requestLibraryUpdate()
            }
        }
        super.onHandleIntent(intent)
    }



}
