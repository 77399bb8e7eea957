/*
 * Gates IssueManager start-up on the app configuration: on a result it unregisters itself and
 * calls init, and on null it only shows a toast.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.widget.Toast
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig

class FulfillmentServiceAppConfigListener(private val issueManager: IssueManager) :
    Listeners.AppConfigRequestListener {

    override fun onResult(appConfig: AppConfig?) {
        issueManager.mFulfillmentBinder!!.service.removeAppConfigRequestListener(this)

        if (appConfig != null) {
            issueManager.init()
        } else {
            Toast.makeText(
                issueManager.mContext, R.string.unable_to_fetch_appconfig, Toast.LENGTH_LONG
            )
                .show()
        }
    }
}
