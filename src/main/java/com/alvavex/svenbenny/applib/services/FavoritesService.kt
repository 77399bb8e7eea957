/*
 * Keeps the bookmarks in FavoritesDatabaseHelper's table and offers them two ways: bound clients
 * send messages to its Messenger, and code in the same process calls its methods through the
 * static instance behind favoriteCallbacks. A bookmark is keyed by the issue's path together with
 * the vertical's id. An add is skipped when that pair is already stored, and each removal,
 * whichever way it arrives, is announced to every registered client.
 */
package com.alvavex.svenbenny.applib.services

import android.app.Service
import android.content.ContentValues
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import com.alvavex.svenbenny.applib.favorites.FavoritesDatabaseHelper
import com.alvavex.svenbenny.mibkit.interfaces.FavoriteCallbacks
import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader

/**
 * Bound service that keeps the bookmarks table. Clients bind to its [Messenger], register their
 * own with MSG_ADD_CLIENT, and ask for removals with MSG_REMOVE_FAVORITE (the issue's path and the
 * vertical's id under ISSUE_ID_KEY and VERTICAL_ID_KEY); every registered client is told of each
 * removal with a MSG_REMOVE_FAVORITE of its own.
 */
class FavoritesService : Service() {
    private lateinit var mDatabaseHelper: FavoritesDatabaseHelper
    private val mClients = ArrayList<Messenger>()
    /**
     * Built without a looper argument, the Handler runs on the looper of the thread that creates
     * the service, and client messages are handled there one at a time.
     */
    private val mMessenger = Messenger(object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // A client that registers twice is stored twice and told of each removal twice;
                // one MSG_REMOVE_CLIENT removes only one entry.
                MSG_ADD_CLIENT -> mClients.add(msg.replyTo)
                MSG_REMOVE_CLIENT -> mClients.remove(msg.replyTo)
                // Both keys must be in the message's data; a missing one throws here.
                MSG_REMOVE_FAVORITE -> removeFavorite(msg.data.getString(ISSUE_ID_KEY)!!, msg.data.getString(VERTICAL_ID_KEY)!!)
                else -> super.handleMessage(msg)
            }
        }
    })

    override fun onCreate() {
        super.onCreate()
        mDatabaseHelper = FavoritesDatabaseHelper(this)
        // favoriteCallbacks and getService use this static reference, which is set only between
        // onCreate and onDestroy.
        sService = this
    }

    override fun onDestroy() {
        sService = null
        mDatabaseHelper.close()
        super.onDestroy()
    }

    /**
     * Clients get the Messenger's binder, not this object, so across the binder they can only send
     * messages.
     */
    override fun onBind(intent: Intent): IBinder = mMessenger.binder

    /**
     * A loader of every bookmark.
     */
    fun createAllSQLiteCursorLoader(): SQLiteCursorLoader =
        SQLiteCursorLoader(this, mDatabaseHelper, "SELECT * FROM " + FavoritesDatabaseHelper.TABLE_BOOKMARKS, null)

    fun isVerticalFavorite(issuePath: String, verticalId: String): Boolean {
        // Only _id is read: the bookmark exists when the cursor has a first row, and use closes
        // the cursor on return.
        mDatabaseHelper.readableDatabase.query(FavoritesDatabaseHelper.TABLE_BOOKMARKS, arrayOf(FavoritesDatabaseHelper.COLUMN_ID),
            FavoritesDatabaseHelper.COLUMN_ISSUE_ID + " = ? and " + FavoritesDatabaseHelper.COLUMN_VERTICAL_ID + " = ?",
            arrayOf(issuePath, verticalId), null, null, null).use { return it.moveToFirst() }
    }

    fun addFavorite(issuePath: String, verticalId: String, name: String, verticalNum: Int, type: Int, issueType: String,
                    issueAvailable: Boolean, readMibBackwards: Boolean, userRole: String?) {
        // Keeps one row per issue path and vertical id; a second add of the same pair, even with
        // another name or type, leaves the first row unchanged.
        if (isVerticalFavorite(issuePath, verticalId)) {
            return
        }
        val values = ContentValues()
        values.put(FavoritesDatabaseHelper.COLUMN_TYPE, type)
        values.put(FavoritesDatabaseHelper.COLUMN_ISSUE_ID, issuePath)
        values.put(FavoritesDatabaseHelper.COLUMN_VERTICAL_ID, verticalId)
        values.put(FavoritesDatabaseHelper.COLUMN_VERTICAL_NUM, verticalNum)
        values.put(FavoritesDatabaseHelper.COLUMN_BOOKMARK_NAME, name)
        values.put(FavoritesDatabaseHelper.COLUMN_ISSUE_TYPE, issueType)
        // Booleans go in as 1 and 0, since SQLite has no boolean type.
        values.put(FavoritesDatabaseHelper.COLUMN_ISSUE_AVAILABLE, if (issueAvailable) 1 else 0)
        values.put(FavoritesDatabaseHelper.COLUMN_READ_MIB_BACKWARDS, if (readMibBackwards) 1 else 0)
        values.put(FavoritesDatabaseHelper.COLUMN_USER_ROLE, userRole)
        mDatabaseHelper.writableDatabase.insert(FavoritesDatabaseHelper.TABLE_BOOKMARKS, null, values)
    }

    fun removeFavorite(issuePath: String, verticalId: String) {
        mDatabaseHelper.writableDatabase.delete(FavoritesDatabaseHelper.TABLE_BOOKMARKS,
            FavoritesDatabaseHelper.COLUMN_ISSUE_ID + " = ? and " + FavoritesDatabaseHelper.COLUMN_VERTICAL_ID + " = ?",
            arrayOf(issuePath, verticalId))
        // Each client gets a bare MSG_REMOVE_FAVORITE with no data, so it learns that a bookmark
        // was removed but not which one.
        for (client in mClients) {
            client.send(Message.obtain(null, MSG_REMOVE_FAVORITE))
        }
    }

    companion object {
        const val MSG_ADD_CLIENT = 1
        const val MSG_REMOVE_CLIENT = 2
        const val MSG_REMOVE_FAVORITE = 3
        const val ISSUE_ID_KEY = "issue_id"
        const val VERTICAL_ID_KEY = "vertical_id"
        private var sService: FavoritesService? = null

        fun getService(): FavoritesService? = sService

        /**
         * The reader's bookmarks for the screens that show it, kept by the running service (none
         * while it is not bound).
         */
        val favoriteCallbacks: FavoriteCallbacks = object : FavoriteCallbacks {
            // While no service instance exists, nothing counts as bookmarked, and adds and
            // removals are dropped without an error.
            override fun isVerticalFavorite(issuePath: String, verticalId: String): Boolean =
                sService?.isVerticalFavorite(issuePath, verticalId) ?: false

            override fun onFavoriteAdded(issuePath: String, verticalId: String, name: String, verticalNum: Int, type: Int,
                                         issueType: String, issueAvailable: Boolean, readMibBackwards: Boolean, userRole: String?) {
                sService?.addFavorite(issuePath, verticalId, name, verticalNum, type, issueType, issueAvailable,
                    readMibBackwards, userRole)
            }

            override fun onFavoriteRemoved(issuePath: String, verticalId: String) {
                sService?.removeFavorite(issuePath, verticalId)
            }
        }
    }
}
