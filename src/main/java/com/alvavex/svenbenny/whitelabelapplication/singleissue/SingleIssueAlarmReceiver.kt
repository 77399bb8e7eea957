package com.alvavex.svenbenny.whitelabelapplication.singleissue

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller

/**
 * The alarm receiver that SingleIssueDownloadService names: when the downloader's alarm fires, the
 * download service is started again to go on with the expansion file.
 */
class SingleIssueAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            // The library starts the service only when the expansion file still has to be
            // downloaded.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, SingleIssueDownloadService::class.java)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }
}
