/*
 * Keeps one Categories object as a JSON string in a private preferences file and rebuilds it on
 * read. init must run first, since any other call touches unset lateinit fields and throws.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.alvavex.fulfillmentkit.model.Categories

object CategoriesManager {
    private const val VALUE = "categories"
    private const val NAME = "categoriesManager"
    private const val MODE = Context.MODE_PRIVATE
    private lateinit var preferences: SharedPreferences
    private lateinit var gson: Gson

    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, MODE)
        gson = Gson()

    }

    /**
     * apply writes to disk in the background, but the categories getter already sees the new JSON.
     */
    fun setCategories(categories: Categories) {
        val editor = preferences.edit()
        editor.putString(VALUE, gson.toJson(categories))
        editor.apply()
    }

    /**
     * With none saved, or after clearCategories, a Categories without a list.
     */
    val categories: Categories
        get() = gson.fromJson<Categories>(preferences.getString(VALUE, null), Categories::class.java!!) ?: Categories()

    /**
     * clear drops every key in this preferences file, not only the categories entry.
     */
    fun clearCategories() {
        val editor = preferences.edit()
        editor.clear()
        editor.apply()
    }
}
