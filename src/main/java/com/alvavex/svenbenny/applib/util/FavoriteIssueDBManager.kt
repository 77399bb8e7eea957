/*
 * Reports whether an issue is bookmarked, using a favorites database helper held in the companion
 * object. getInstance must be called with a non-null context before any query, because it creates
 * both the single instance and that helper. Without the helper, isIssueFavorite returns false and
 * destroy does nothing.
 */
package com.alvavex.svenbenny.applib.util

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Environment

import com.alvavex.svenbenny.applib.favorites.FavoritesDatabaseHelper

import java.io.File

class FavoriteIssueDBManager(context: Context?) {
	fun isIssueFavorite(context: Context?, issueId: String): Boolean {
		val sql = "select 1 from " + FavoritesDatabaseHelper.TABLE_BOOKMARKS + " where " + FavoritesDatabaseHelper.COLUMN_TYPE + " = ? and " + FavoritesDatabaseHelper.COLUMN_ISSUE_ID + " = ?"
		// Binds type "1" and the issue's full path, the external downloads folder plus my_issues
		// and the issue id, so a stored bookmark matches only that exact path.
		val values = arrayOf("1", context?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "${File.separator}my_issues${File.separator}$issueId")
		val cursor: Cursor? = dbHelper?.readableDatabase?.rawQuery(sql, values)
		// moveToFirst is true only when a row matched. A null helper or cursor gives false.
		val isExist = cursor?.moveToFirst() ?: false
		cursor?.close()
		return isExist
	}

	fun destroy() {
		dbHelper?.close()
	}

	companion object {
		private var dbHelper: FavoritesDatabaseHelper? = null
		private var database: SQLiteDatabase? = null
		@Synchronized
		fun getInstance(context: Context?): FavoriteIssueDBManager {
			// Later calls ignore their context and return the first instance.
			if (instance == null) {
				instance = FavoriteIssueDBManager(context)
				dbHelper = context?.let { FavoritesDatabaseHelper(it, ) }
				database = dbHelper?.writableDatabase
			}
			return instance as FavoriteIssueDBManager
		}

		private var instance: FavoriteIssueDBManager? = null
	}

}
