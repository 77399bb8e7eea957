/*
 * Sets up the expansion-file downloader service by returning the alarm receiver class name, the
 * public key from resources and the salt.
 */
package com.alvavex.svenbenny.whitelabelapplication.singleissue

import com.google.android.vending.expansion.downloader.impl.DownloaderService
import com.alvavex.svenbenny.whitelabelapplication.R

class SingleIssueDownloadService : DownloaderService() {

    companion object {
        // Placeholder salt; replace with the real value
        val SALT = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20)
    }

    override fun getAlarmReceiverClassName(): String = SingleIssueAlarmReceiver::class.java.name

    override fun getPublicKey(): String = resources.getString(R.string.brand_google_public_key)

    override fun getSALT(): ByteArray = SALT
}
