package com.alvavex.svenbenny.whitelabelapplication

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.serviceplus.FulfillmentService

/**
 * The OAuth / OpenID sign-in of brands that enable it: keeps the app config's sign-in addresses
 * and opens the sign-in page while nobody is signed in.
 */
class ManageOAuth private constructor(context: Context) {
    private val mContext = context.applicationContext
    private val mLoginPreferences = LoginPreferences(mContext)

    /**
     * Set while the sign-in page is open, so the next app config does not open it again.
     */
    var isPauseState = false

    fun oAuthUrl(): String? = mLoginPreferences.openIdOAuthUrl

    fun oAuthUserRole(): String? = mLoginPreferences.oauthUserRole

    /**
     * Keeps the app config's sign-in addresses.
     */
    fun saveOAuthDetails() {
        val appConfig = FulfillmentService.getService()?.mAppConfig ?: return
        mLoginPreferences.saveOpenIdOAuthEnabled(mContext.resources.getBoolean(R.bool.app_enable_open_id))
        mLoginPreferences.saveOpenIdOAuthBaseUrl(appConfig.openIdBaseUrl)
        mLoginPreferences.saveOpenIdOAuthUrl(appConfig.openIdLaunchUrl)
        mLoginPreferences.saveOpenIdOAuthLogOutUrl(appConfig.openIdLogOutUrl)
    }

    /**
     * Opens the sign-in page unless someone is signed in or it is already open.
     */
    fun checkOAuth(activity: Activity) {
        val prefs = SharedPrefManager.getInstance(mContext)
        if (prefs.oAuth.access_token != null || prefs.openIdOAuth.access_token != null || oAuthUrl() == null) {
            return
        }
        val fragmentManager = (activity as FragmentActivity).supportFragmentManager
        if (!AlvaVexLoginDialogInterface.checkDialogExists(fragmentManager)) {
            isPauseState = true
            val dialog = AlvaVexLoginDialogInterface()
            dialog.arguments = Bundle().apply { putString(AlvaVexLoginDialogInterface.LOGIN_URL, oAuthUrl()) }
            dialog.show(fragmentManager, AlvaVexLoginDialogInterface.TAG)
        }
    }

    companion object {
        private var sInstance: ManageOAuth? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): ManageOAuth {
            if (sInstance == null) {
                sInstance = ManageOAuth(context!!)
            }
            return sInstance!!
        }
    }
}
