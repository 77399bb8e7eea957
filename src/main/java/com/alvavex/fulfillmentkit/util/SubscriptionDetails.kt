/*
 * Keeps subscription records as a set of JSON object strings in private SharedPreferences, looks
 * them up by productId, and turns a record into a JSON request body. init must run before any
 * other call, since every accessor uses the lateinit preferences field and throws until it is set.
 */
package com.alvavex.fulfillmentkit.util

import android.content.Context
import android.content.SharedPreferences
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

object SubscriptionDetails {
    private const val NAME = "SubscriptionDetails"
    private const val MODE = Context.MODE_PRIVATE
    private const val JSON = "json"
    private lateinit var preferences: SharedPreferences
    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    /**
     * Returns the first stored record whose productId equals value, or null if none does. A record
     * without productId makes getString throw JSONException.
     */
    fun postData(value: String): JSONObject? {
        for (loopVar in getJson()) {
            val obj = JSONObject(loopVar)
            if (value == obj.getString("productId")) {
                return obj
            }
        }
        return null
    }

    fun removeData(value: String) {
        val set = HashSet(getJson())
        for (i in set) {
            val obj = JSONObject(i)
            if (value == obj.getString("productId")) {
                // The set is changed during iteration, so the loop stops at once to avoid a
                // ConcurrentModificationException; this edits a copy of the stored set and writes
                // it back through setJson.
                set.remove(i)
                setJson(set)
                break
            }
        }
    }

    fun setJson(value: HashSet<String>) = preferences.edit { it.putStringSet(JSON, value) }

    fun getJson() = preferences.getStringSet(JSON, HashSet()) as HashSet<String>

    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, MODE)
    }

    /**
     * Reparses the object's text so that malformed input yields null instead of a body. A null
     * argument becomes the text null, which is not an object, so it also yields null.
     */
    fun subsDataRequestBody(subsDataObject: JSONObject?): RequestBody? {
        try {
            val parseJson = JSONObject(subsDataObject.toString())
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parseJson.toString())
        } catch (e: JSONException) {
        }
        return null
    }
}
