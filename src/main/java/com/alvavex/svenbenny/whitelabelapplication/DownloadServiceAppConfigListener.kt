/*
 * Handles the app configuration reply for the download service: it unregisters itself, then
 * applies the progressive-download setting or shows a toast saying the config could not be
 * fetched.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.widget.Toast
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig

class DownloadServiceAppConfigListener(private val issueManager: IssueManager) :
    Listeners.AppConfigRequestListener {

    override fun onResult(appConfig: AppConfig?) {
        issueManager.mFulfillmentBinder!!.service.removeAppConfigRequestListener(this)
        if (appConfig != null) {
            issueManager.mDownloadService!!.allowProgressiveDownload(appConfig.progressive_download)
        } else {
            Toast.makeText(
                issueManager.mContext, R.string.unable_to_fetch_appconfig, Toast.LENGTH_LONG
            ).show()
        }
    }
}
