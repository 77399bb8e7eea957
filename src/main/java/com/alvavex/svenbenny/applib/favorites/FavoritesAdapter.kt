package com.alvavex.svenbenny.applib.favorites

import android.content.Context
import android.database.Cursor
import androidx.cursoradapter.widget.SimpleCursorAdapter

/**
 * The bookmarks of the favourites grid: each row's columns in `from` go to the views `to` of the
 * item layout.
 */
class FavoritesAdapter(context: Context, layout: Int, c: Cursor?, from: Array<String>, to: IntArray, flags: Int) :
    SimpleCursorAdapter(context, layout, c, from, to, flags)
