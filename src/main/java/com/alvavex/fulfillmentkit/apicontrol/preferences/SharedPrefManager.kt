/*
 * Persists authentication tokens, OpenID session and user details, language settings and API hit
 * counters as key-value pairs in one private SharedPreferences file, reached through a single
 * shared instance from getInstance. Each save method opens that file, stages its fields on an
 * editor and commits with apply(), which updates memory at once and writes to disk in the
 * background. Each getter rebuilds an object or value from the same keys, using null, 0 or false
 * for missing entries. The OAuth-style saves turn a lifetime in seconds into an absolute expiry in
 * epoch milliseconds. The narrower clear methods reset one group of keys, while clear() empties
 * the whole file, counters and language data included.
 */
package com.alvavex.fulfillmentkit.apicontrol.preferences

import android.content.Context

import com.alvavex.fulfillmentkit.apicontrol.model.Auth
import com.alvavex.fulfillmentkit.apicontrol.model.OAuth
import com.alvavex.fulfillmentkit.apicontrol.model.OpenIdOAuth
import com.alvavex.fulfillmentkit.apicontrol.model.OpenIdOAuthUser

/**
 * Class responsible to play with SharedPreferences of the application
 */
class SharedPrefManager private constructor(private val context: Context) {

    /**
     * function to save authentication token key and value on shared preferences
     * @param - Auth object
     */
    fun saveAuth(auth: Auth) {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("accessToken", auth.access_token)
        val currentTime = System.currentTimeMillis()
        // The lifetime arrives in seconds and is stored as an absolute epoch-millisecond deadline,
        // so a later reader can compare it with System.currentTimeMillis(); for example,
        // expires_in 3600 saved at time T is stored as T + 3,600,000.
        editor.putLong("expiresIn", currentTime + auth.expires_in * 1000)
        editor.apply()
    }

    /**
     * Function to get Auth object which contains access_token value
     * @return Auth object
     */
    fun getAuth(): Auth {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        // The second value handed to Auth is the stored absolute deadline, not the seconds-long
        // lifetime that saveAuth received; with nothing saved, the token is null and the deadline
        // is 0.
        return Auth(
            sharedPreferences.getString("accessToken", null),
            sharedPreferences.getLong("expiresIn", 0)
        )
    }

    /**
     * function to save oAuth key and value on shared preferences
     * @param - OAuth object
     */
    fun saveOAuth(oAuth: OAuth) {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("oAuthAccessToken", oAuth.access_token)
        val currentTime = System.currentTimeMillis()
        // Same seconds-to-deadline conversion as saveAuth, kept under its own key so the two
        // tokens expire independently of each other.
        editor.putLong("oAuthExpiresIn", currentTime + oAuth.expires_in * 1000)
        editor.putString("oAuthRefreshToken", oAuth.refresh_token)
        editor.putString("oAuthAuthorizedConsultantKey", oAuth.authorized_consultant_key)
        editor.putString("oAuthMacKey", oAuth.mac_key)
        editor.putString("oAuthScope", oAuth.scope)
        editor.apply()
    }

    /**
     * Function to get OAuth object which contains access_token value and timeStamp
     * @return OAuth object
     */
    val oAuth: OAuth get() {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        // Arguments follow the order of the OAuth constructor; a missing entry yields null, and a
        // missing expiry yields 0.
        return OAuth(
            sharedPreferences.getString("oAuthAccessToken", null),
            sharedPreferences.getLong("oAuthExpiresIn", 0),
            sharedPreferences.getString("oAuthRefreshToken", null),
            sharedPreferences.getString("oAuthAuthorizedConsultantKey", null),
            sharedPreferences.getString("oAuthMacKey", null),
            sharedPreferences.getString("oAuthScope", null)
        )
    }

    /**
     * Function to clear shared preferences
     */
    fun clear() {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Removes every key in the file, not only the token keys, so language data, the logged-in
        // user and both hit counters are lost as well.
        editor.clear()
        editor.apply()
    }

    /**
     * function to save openId Auth key and value on shared preferences
     * @param - OpenIdOAuth object
     */
    fun saveOpenIdOAuth(auth: OpenIdOAuth) {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("openIdOAuthAccessToken", auth.access_token)
        editor.putString("openIdOAuthRefreshToken", auth.refresh_token)
        editor.putString("openIdOAuthIdToken", auth.id_token)
        editor.putString("openIdOAuthScope", auth.scope)
        editor.putString("openIdOAuthTokenType", auth.token_type)
        // issued_at is stored exactly as given, and no expiry is computed for this token, unlike
        // in saveAuth and saveOAuth.
        editor.putString("openIdOAuthIssuedAt", auth.issued_at)
        editor.apply()
    }

    /**
     * Function to get OpenIdOAuth object which contains access_token value
     * @return OpenIdOAuth object has access token
     */
    val openIdOAuth: OpenIdOAuth get() {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        // Rebuilds the object from the six keys that saveOpenIdOAuth wrote, with null for any that
        // are absent.
        return OpenIdOAuth(
            sharedPreferences.getString("openIdOAuthAccessToken", null),
            sharedPreferences.getString("openIdOAuthRefreshToken", null),
            sharedPreferences.getString("openIdOAuthIdToken", null),
            sharedPreferences.getString("openIdOAuthScope", null),
            sharedPreferences.getString("openIdOAuthTokenType", null),
            sharedPreferences.getString("openIdOAuthIssuedAt", null)
        )
    }

    /**
     * Function to save OpenIdOAuthUser object with user detail
     * @param OpenIdOAuth2User object contains user detail
     */
    fun saveOpenIdOAuthUser(openIdOAuth2User: OpenIdOAuthUser) {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("openIdOAuthName", openIdOAuth2User.name)
        editor.putString("openIdOAuthEmail", openIdOAuth2User.email)
        editor.putString("openIdOAuthContactType", openIdOAuth2User.authorized_contactType)
        editor.putString("openIdOAuthConsultantId", openIdOAuth2User.authorized_consultant_id)
        editor.putString("openIdOAuthConsultantKey", openIdOAuth2User.authorized_consultant_key)
        editor.apply()
    }

    /**
     * Function to get OpenIdOAuthUser object which contains user detail
     * @return OpenIdOAuthUser object
     */
    fun getOpenIdOAuthUser(): OpenIdOAuthUser {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        // These keys share the openIdOAuth prefix but are separate from the token keys, so
        // clearing the tokens leaves the user details in place and vice versa.
        return OpenIdOAuthUser(
            sharedPreferences.getString("openIdOAuthName", null),
            sharedPreferences.getString("openIdOAuthEmail", null),
            sharedPreferences.getString("openIdOAuthContactType", null),
            sharedPreferences.getString("openIdOAuthConsultantId", null),
            sharedPreferences.getString("openIdOAuthConsultantKey", null)
        )
    }

    fun clearOAuth(){
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // The block is Kotlin's scope function and returns the editor, and the trailing apply()
        // with no arguments is the editor's own commit. On Android, putString with null removes
        // that key, and the expiry is reset to 0, so the getter sees the same values as on a fresh
        // install.
        editor.apply {
            putString("oAuthAccessToken", null)
            putLong("oAuthExpiresIn", 0)
            putString("oAuthRefreshToken", null)
            putString("oAuthAuthorizedConsultantKey", null)
            putString("oAuthMacKey", null)
            putString("oAuthScope", null)
        }.apply()
    }

    /**
     * Resets only the six token keys written by saveOpenIdOAuth; user details and all other groups
     * remain.
     */
    fun clearOpenIdOAuth(){
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.apply {
            putString( "openIdOAuthAccessToken", null)
            putString("openIdOAuthRefreshToken", null)
            putString("openIdOAuthIdToken", null)
            putString("openIdOAuthScope", null)
            putString("openIdOAuthTokenType", null)
            putString("openIdOAuthIssuedAt", null)
        }.apply()
    }

    /**
     * Resets only the five user-detail keys written by saveOpenIdOAuthUser.
     */
    fun clearOpenIdOAuthUser(){
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.apply {
            putString("openIdOAuthName", null)
            putString("openIdOAuthEmail", null)
            putString("openIdOAuthContactType", null)
            putString("openIdOAuthConsultantId", null)
            putString("openIdOAuthConsultantKey", null)
        }.apply()
    }

    /**
     * Returns the flag stored by saveLanguageEmpty, or false when it has never been saved or after
     * clear() has run.
     */
    val isLanguageEmpty: Boolean get() {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        if (sharedPreferences.contains("empty")) {
            return sharedPreferences.getBoolean("empty",false)
        }
        return false
    }

    /**
     * Returns the title saved by saveLanguageTitle, or null when none is stored.
     */
    val languageTitle: String? get() {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        if (sharedPreferences.contains("title")) {
            return sharedPreferences.getString("title",null)
        }
        return null
    }

    fun saveLanguageList(list: MutableSet<String>?) {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Passing null removes the key on Android, so a later getLanguageList returns null.
        editor.putStringSet("languageList",list)
        editor.apply()
    }

    fun saveLanguageTitle(title: String?) {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // A null title removes the key, after which languageTitle returns null.
        editor.putString("title",title)
        editor.apply()
    }

    fun saveLanguageEmpty(empty: Boolean) {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean("empty",empty)
        editor.apply()
    }

    fun getLanguageList(): MutableSet<String>? {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        if (sharedPreferences.contains("languageList")){
            // Android's contract forbids modifying the set that getStringSet returns, so callers
            // should copy it, change the copy and save that.
            return sharedPreferences.getStringSet("languageList",null)
        }
        return null
    }

    /**
     * Holds the set saved by saveLanguageIssues under "issueIds", or null when none is stored.
     */
    val issueIds: MutableSet<String>? get() {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        if (sharedPreferences.contains("issueIds")){
            return sharedPreferences.getStringSet("issueIds",null)
        }
        return null
    }

    fun saveLanguageIssues(issueIds: MutableSet<String>?) {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putStringSet("issueIds",issueIds)
        editor.apply()
    }

    /**
     * Only touches the file when the key exists, so calling it on an empty store writes nothing.
     */
    fun clearLanguageList() {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        if (sharedPreferences.contains("languageList")){
            val editor = sharedPreferences.edit()
            editor.remove("languageList")
            editor.apply()
        }
    }

    /**
     * Works like clearLanguageList but for the issue ids; the other language keys stay.
     */
    fun clearLanguageIssues() {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        if (sharedPreferences.contains("issueIds")){
            val editor = sharedPreferences.edit()
            editor.remove("issueIds")
            editor.apply()
        }
    }

    fun saveLoggedInUser(user: String?) {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("loggedIn",user)
        editor.apply()
    }

    fun getLoggedInUser() : String? {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        // Null both when nothing was saved and when saveLoggedInUser was called with null, since
        // that call removed the key.
        return if (sharedPreferences.contains("loggedIn")) {
            sharedPreferences.getString("loggedIn",null)
        } else null
    }

    /**
     * Function to save how many times the user info API has been hit
     */
    fun saveUserInfoApiHitCount(count: Int) {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putInt("userInfoApiHitCount",count)
        editor.apply()
    }

    /**
     * Returns 0 until a count is saved. Nothing here increments the count, so a caller that reads
     * 2 and wants to record another hit must save 3 itself.
     */
    fun getUserInfoApiHitCount() : Int {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        return if (sharedPreferences.contains("userInfoApiHitCount")) {
            sharedPreferences.getInt("userInfoApiHitCount",0)
        } else 0
    }

    /**
     * Function to save how many times the user role API has been hit
     */
    fun saveUserRoleApiHitCount(count: Int) {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putInt("userRoleApiHitCount",count)
        editor.apply()
    }

    /**
     * Mirrors getUserInfoApiHitCount for its own key, returning 0 until saveUserRoleApiHitCount
     * has stored a value, and again after clear().
     */
    fun getUserRoleApiHitCount() : Int {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        return if (sharedPreferences.contains("userRoleApiHitCount")) {
            sharedPreferences.getInt("userRoleApiHitCount",0)
        } else 0
    }

    companion object {
        /**
         * Every method reads and writes this one file, so all key groups live together and clear()
         * affects all of them.
         */
        private const val SHARED_PREF_NAME = "shared_pref"
        /**
         * Set once by getInstance and then reused for the life of the process.
         */
        private var instance: SharedPrefManager? = null

        /**
         * Function to get instance value of SharedPrefManager class
         * @return SharedPrefManager instance
         */
        @Synchronized
        fun getInstance(context: Context): SharedPrefManager {
            // Because the method is synchronized, concurrent first calls still create only one
            // instance. The context from that first call is kept, and contexts passed on later
            // calls are ignored.
            if (instance == null) {
                instance = SharedPrefManager(context)
            }
            return instance!!
        }
    }

}
