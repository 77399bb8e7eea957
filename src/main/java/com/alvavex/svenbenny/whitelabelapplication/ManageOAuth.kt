package com.alvavex.svenbenny.whitelabelapplication

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import java.util.SortedSet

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

    /**
     * The product's local copy for the signed-in role: the product, when it is on the device and
     * its issue is one of the role's library (the issue folders kept at the last library fetch);
     * else null.
     */
    fun getLocalIssues(product: ProductInfo): ProductInfo? {
        val roleIssues = mLoginPreferences.issueIds ?: return null
        return if (product.isDownloaded && roleIssues.contains(product.issueDirectory)) product else null
    }

    /**
     * The products of the set that have a local copy for the signed-in role, in the set's order.
     */
    fun getLocalIssues(products: SortedSet<ProductInfo>): Collection<ProductInfo>? {
        return products.mapNotNull { getLocalIssues(it) }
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
