package com.alvavex.svenbenny.whitelabelapplication

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.alvavex.fulfillmentkit.apicontrol.model.OAuth
import com.alvavex.fulfillmentkit.apicontrol.model.OpenIdOAuth
import com.alvavex.fulfillmentkit.apicontrol.model.OpenIdOAuthUser
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.svenbenny.applib.fragments.AlvaVexAlertDialogFragment
import com.alvavex.svenbenny.applib.util.AlvaVexAlertDialogType
import com.alvavex.svenbenny.mibkit.utils.AlvaVexProgressDialog
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import java.util.SortedSet
import com.alvavex.svenbenny.whitelabelapplication.events.ShowLogOutEvent
import com.google.gson.Gson
import com.google.gson.JsonParser
import de.greenrobot.event.EventBus
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.Timer
import java.util.UUID

/**
 * The OAuth / OpenID sign-in of brands that enable it: keeps the app config's sign-in addresses
 * and opens the sign-in page while nobody is signed in.
 */
class ManageOAuth private constructor(context: Context) {
    /**
     * This is the application context, because the singleton outlives any activity.
     */
    private val mContext = context.applicationContext
    private val mLoginPreferences = LoginPreferences(mContext)
    private val mClient = OkHttpClient()
    private val mGson = Gson()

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
        // Without a service or app config nothing is saved, and the earlier values stay.
        val appConfig = FulfillmentService.getService()?.mAppConfig ?: return
        // The enabled flag comes from the app's resources, not from the app config.
        mLoginPreferences.saveOpenIdOAuthEnabled(mContext.resources.getBoolean(R.bool.app_enable_open_id))
        mLoginPreferences.saveOpenIdOAuthBaseUrl(appConfig.openIdBaseUrl)
        mLoginPreferences.saveOpenIdOAuthUrl(appConfig.openIdLaunchUrl)
        mLoginPreferences.saveOpenIdOAuthLogOutUrl(appConfig.openIdLogOutUrl)
        mLoginPreferences.saveOAuthRedirectUri(appConfig.openIdRedirectUri)
    }

    /**
     * Opens the sign-in page unless someone is signed in or it is already open. An OAuth token
     * counts until its expiry (kept in epoch milliseconds). The page is asked to hand back a new
     * state, which the web client compares.
     */
    fun checkOAuth(activity: Activity) {
        val prefs = SharedPrefManager.getInstance(mContext)
        val oAuth = prefs.oAuth
        // The page stays closed in three cases: an OAuth token that has not expired, any OpenID
        // token (its expiry is not checked), or no sign-in URL at all.
        if ((oAuth.access_token != null && oAuth.expires_in > System.currentTimeMillis()) || prefs.openIdOAuth.access_token != null || oAuthUrl() == null) {
            return
        }
        val fragmentManager = (activity as FragmentActivity).supportFragmentManager
        if (!AlvaVexLoginDialogInterface.checkDialogExists(fragmentManager)) {
            // The flag is only ever set here, never cleared.
            isPauseState = true
            // Each opening gets a fresh random state, saved before the page loads.
            val state = UUID.randomUUID().toString()
            mLoginPreferences.saveOpenIdOAuthState(state)
            // appendQueryParameter encodes the value and keeps any query already in the URL.
            val url = Uri.parse(oAuthUrl()).buildUpon().appendQueryParameter("state", state).build().toString()
            val dialog = AlvaVexLoginDialogInterface()
            dialog.arguments = Bundle().apply { putString(AlvaVexLoginDialogInterface.LOGIN_URL, url) }
            dialog.show(fragmentManager, AlvaVexLoginDialogInterface.TAG)
        }
    }

    /**
     * The product's local copy for the signed-in role: the product, when it is on the device and
     * its issue is one of the role's library (the issue folders kept at the last library fetch);
     * else null.
     */
    fun getLocalIssues(product: ProductInfo): ProductInfo? {
        // With no saved issue ids, every product gives null.
        val roleIssues = mLoginPreferences.issueIds ?: return null
        return if (product.isDownloaded && roleIssues.contains(product.issueDirectory)) product else null
    }

    /**
     * The products of the set that have a local copy for the signed-in role, in the set's order.
     */
    fun getLocalIssues(products: SortedSet<ProductInfo>): Collection<ProductInfo>? {
        // The result is never null; it is empty when no product has a local copy.
        return products.mapNotNull { getLocalIssues(it) }
    }

    /**
     * Blocking, off the main thread. Trades the sign-in page's code (the result) for the tokens
     * at the app config's token address, fetches the user and looks up the user's role; the
     * library is then fetched for that role, and its arrival closes the sign-in dialog and the
     * progress dialog. Should a step fail, the timers close them and offer signing out. A user
     * without a role is asked to sign in again.
     */
    fun getUserRole(result: String, dialog: Dialog?, activity: FragmentActivity, progressDialog: AlvaVexProgressDialog?) {
        val appConfig = FulfillmentService.getService()?.mAppConfig ?: return
        val prefs = SharedPrefManager.getInstance(mContext)
        val userInfoTimer = Timer()
        // The timer starts before the first request. An early return below leaves it scheduled, so
        // it still fires and closes the dialogs.
        userInfoTimer.schedule(UserInfoTimerTask(dialog, progressDialog), TIMEOUT)
        val tokenBody = FormBody.Builder()
            .add("grant_type", "authorization_code")
            .add("code", result)
            .add("client_id", appConfig.openIdClientId.orEmpty())
            .add("redirect_uri", mLoginPreferences.oAuthRedirectUri)
            .build()
        val token = call(Request.Builder().url(appConfig.openIdTokenUrl!!).post(tokenBody).build()) ?: return
        // The saved flag decides how the answer is parsed and which token is stored, and so which
        // token checkOAuth later finds.
        val accessToken = if (mLoginPreferences.openIdOAuthEnabled) {
            mGson.fromJson(token, OpenIdOAuth::class.java).also { prefs.saveOpenIdOAuth(it) }.access_token
        } else {
            mGson.fromJson(token, OAuth::class.java).also { prefs.saveOAuth(it) }.access_token
        }
        mLoginPreferences.clearOAuthDetails()

        val user = call(authorized(HttpUrl.get(appConfig.openIdUserInfoUrl!!), accessToken))
            ?.let { mGson.fromJson(it, OpenIdOAuthUser::class.java) } ?: return
        prefs.saveOpenIdOAuthUser(user)
        // This timer is cancelled only once the user is saved; from here the role timer takes
        // over.
        userInfoTimer.cancel()

        val roleTimer = Timer()
        roleTimer.schedule(UserRoleDismissTimerTask(dialog, progressDialog), TIMEOUT)
        // The consultant id becomes one encoded path segment. A missing id gives an empty segment.
        val roleUrl = HttpUrl.get(appConfig.openIdRoleApiUrl!!).newBuilder().addPathSegment(user.authorized_consultant_id.orEmpty()).build()
        val answer = call(authorized(roleUrl, accessToken)) ?: return
        // A missing or JSON-null role gives null. An answer that is not a JSON object throws here.
        val role = JsonParser.parseString(answer).asJsonObject.get("role")?.takeUnless { it.isJsonNull }?.asString
        if (role == null) {
            // The role timer is cancelled because this path closes the progress dialog itself.
            roleTimer.cancel()
            activity.runOnUiThread {
                progressDialog?.dismiss()
                AlvaVexAlertDialogFragment.newInstance(null, activity.getString(R.string.oauth_no_role), activity.getString(R.string.oauth_sign_in_again),
                    AlvaVexAlertDialogType.LOGIN).show(activity.supportFragmentManager, AlvaVexAlertDialogFragment.TAG)
            }
            return
        }
        mLoginPreferences.saveOauthUserRole(role)
        EventBus.getDefault().post(ShowLogOutEvent().apply { show = 1 })
        IssueManager.getInstance()?.updateProductListWithRole(role, dialog, progressDialog)
    }

    private fun authorized(url: HttpUrl, accessToken: String?): Request =
        Request.Builder().url(url).header("Authorization", "Bearer $accessToken").build()

    /**
     * The answer's body, or null when the request failed.
     */
    private fun call(request: Request): String? = try {
        // A non-2xx answer gives null. `use` closes the response in every case.
        mClient.newCall(request).execute().use { if (it.isSuccessful) it.body()?.string() else null }
    } catch (e: IOException) {
        LogUtils.e(LOG_TAG, "Sign-in request failed", e)
        null
    }

    companion object {
        private const val LOG_TAG = "ManageOAuth"
        /** How long the user info, and then the role and the library, may take before the sign-in gives up. */
        private const val TIMEOUT = 30_000L
        private var sInstance: ManageOAuth? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): ManageOAuth {
            if (sInstance == null) {
                // The context matters only on the first call; later calls ignore it.
                sInstance = ManageOAuth(context!!)
            }
            return sInstance!!
        }
    }
}
