/*
 * Creates the bookmarks table the first time the database is opened and rebuilds it on a version
 * change. FavoritesService reads and writes the rows through this helper, and the favourites
 * grid's cursor adapters map these column names to their views.
 */
package com.alvavex.svenbenny.applib.favorites

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The bookmarks database: one row per bookmarked vertical, PDF page or issue.
 */
class FavoritesDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // Only type and issue_id are required; every other column may be null, and
        // FavoritesService stores its booleans as 1 or 0 in the INTEGER columns.
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_TYPE + " INTEGER NOT NULL, " +
                COLUMN_ISSUE_ID + " TEXT NOT NULL, " +
                COLUMN_VERTICAL_ID + " TEXT, " +
                COLUMN_VERTICAL_NUM + " INTEGER, " +
                COLUMN_BOOKMARK_NAME + " TEXT, " +
                COLUMN_ISSUE_TYPE + " TEXT, " +
                COLUMN_ISSUE_AVAILABLE + " INTEGER, " +
                COLUMN_READ_MIB_BACKWARDS + " INTEGER, " +
                COLUMN_USER_ROLE + " TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A version change drops the table before recreating it, so every stored bookmark is lost;
        // with DATABASE_VERSION at 1, this runs only once that number is raised.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_BOOKMARKS")
        onCreate(db)
    }

    companion object {
        const val DATABASE_NAME = "favorites.db"
        const val DATABASE_VERSION = 1
        const val TABLE_BOOKMARKS = "bookmarks"
        /**
         * Cursor adapters such as FavoritesAdapter need a column named _id, so the key carries
         * that name.
         */
        const val COLUMN_ID = "_id"
        const val COLUMN_TYPE = "type"
        const val COLUMN_ISSUE_ID = "issue_id"
        const val COLUMN_VERTICAL_ID = "vertical_id"
        const val COLUMN_VERTICAL_NUM = "vertical_num"
        const val COLUMN_BOOKMARK_NAME = "bookmark_name"
        const val COLUMN_ISSUE_TYPE = "issue_type"
        const val COLUMN_ISSUE_AVAILABLE = "issue_available"
        const val COLUMN_READ_MIB_BACKWARDS = "read_mib_backwards"
        const val COLUMN_USER_ROLE = "user_role"
        /**
         * The flags of the bookmarks' cursor adapters: none, neither requery nor content observer,
         * since their loader brings each new cursor.
         */
        const val BOOKMARKS_MASK = 0
    }
}
