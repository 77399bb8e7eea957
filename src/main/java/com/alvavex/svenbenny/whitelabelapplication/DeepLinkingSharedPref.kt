/*
 * Persists deep-link state in the app's private SharedPreferences file, named after the package: a
 * logged-in flag, a login-page-shown flag, a product id and a product type. getInstance hands out
 * one shared instance and must run before any other member, because every save, read, remove and
 * clear goes through the companion's lateinit store. Each save and remove changes one key with
 * apply, so reads see the new value at once while the disk write happens in the background.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context
import android.content.SharedPreferences

class DeepLinkingSharedPref private constructor() {

    /*
     * Save
     * */
    fun saveLoggedInObj(isLoggedIn: Boolean) {
        sharedPreferences.edit().putBoolean(IS_LOGGED_IN, isLoggedIn).apply()
    }

    fun saveLoginPageShownObj(isLoggedIn: Boolean) {
        sharedPreferences.edit().putBoolean(LOGIN_PAGE_SHOWN, isLoggedIn).apply()
    }

    fun saveProductIdObj(productId: String?) {
        // A null productId removes the key, so productId then reads back as null.
        sharedPreferences.edit().putString(PRODUCT_ID, productId).apply()
    }

    fun saveProductTypeObj(productType: Int) {
        sharedPreferences.edit().putInt(PRODUCT_TYPE, productType).apply()
    }


    /*
     * DeepLinking Preference
     * */

    val isLoggedIn: Boolean
        get() = sharedPreferences.getBoolean(IS_LOGGED_IN, false)

    /*
     *Remove
     * */
    fun removeLoggedInObj() {
        sharedPreferences.edit().remove(IS_LOGGED_IN).apply()
    }

    fun removeLoginPageShownObj() {
        sharedPreferences.edit().remove(LOGIN_PAGE_SHOWN).apply()
    }

    fun removeProductIdObj() {
        sharedPreferences.edit().remove(PRODUCT_ID).apply()
    }

    fun removeProductTypeObj() {
        sharedPreferences.edit().remove(PRODUCT_TYPE).apply()
    }

    /*
     * Get
     * */


    val loginPageShown: Boolean
        get() = sharedPreferences.getBoolean(LOGIN_PAGE_SHOWN, false)

    val productId: String?
        get() = sharedPreferences.getString(PRODUCT_ID, null)

    /**
     * Returns 0 when nothing is stored, which cannot be told apart from a saved type of 0.
     */
    val productType: Int
        get() = sharedPreferences.getInt(PRODUCT_TYPE, 0)

    /*
     * Clear
     * */

    fun clearAll() {
        // Clears every key in the package-named file, not only the four keys above.
        sharedPreferences.edit().clear().apply()
    }

    companion object {
        private val IS_LOGGED_IN = "is_logged_in"
        private val LOGIN_PAGE_SHOWN = "login_page_shown"
        private val PRODUCT_ID = "product_id"
        private val PRODUCT_TYPE = "product_type"

        private lateinit var sharedPreferences: SharedPreferences
        private val sharePref = DeepLinkingSharedPref()

        fun getInstance(context: Context): DeepLinkingSharedPref {
            // Double-checked locking: only the first call's context opens the file, and contexts
            // passed to later calls are ignored.
            if (!::sharedPreferences.isInitialized) {
                synchronized(DeepLinkingSharedPref::class.java) {
                    if (!::sharedPreferences.isInitialized) {
                        sharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
                    }
                }
            }
            return sharePref
        }
    }
}
