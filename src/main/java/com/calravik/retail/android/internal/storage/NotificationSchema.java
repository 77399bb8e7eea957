/*
 * Defines and migrates the SQLite table that stores location-based notifications, one row per
 * remote id with coordinates, match range, trigger flags, handler type and an offered flag.
 * onCreate builds the table from scratch, and onUpgrade either adds the newer handler_type column
 * or rebuilds the table, depending on the old version.
 */
package com.calravik.retail.android.internal.storage;

import android.database.sqlite.SQLiteDatabase;

public final class NotificationSchema implements DatabaseCallback {
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping the table first lets onUpgrade reuse onCreate to rebuild it, which discards any
        // stored rows.
        db.execSQL("DROP TABLE IF EXISTS notifications;");
        db.execSQL(
                "CREATE TABLE notifications ("
                        + " id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + " remote_id TEXT, "
                        + "latitude REAL, "
                        + "longitude REAL, "
                        + "message TEXT, "
                        + "shown INTEGER, "
                        + "data TEXT, "
                        + "match_range INTEGER, "
                        + "trigger_on_exit INTEGER, "
                        + "dwelling_minutes INTEGER, "
                        + "handler_type INTEGER, "
                        + "offered INTEGER"
                        + ");"
        );

        // The unique index allows at most one row per remote_id, which saveNotification's
        // update-then-insert step depends on.
        db.execSQL(
                "CREATE UNIQUE INDEX IF NOT EXISTS notifications_remote_id_idx "
                        + "ON notifications(remote_id)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
        // Schemas from version 7 to 9 keep their rows and gain handler_type, with existing rows
        // set to 0, which the store reads as no handler type.
        if ((oldVersion >= 7) && (oldVersion < 10)) {
            db.execSQL(
                    "ALTER TABLE notifications ADD COLUMN handler_type INTEGER NOT NULL DEFAULT 0;"
            );
        }

        // Versions below 7 get no ALTER and are rebuilt entirely.
        if (oldVersion < 7) {
            // Drop old-style tables
            onCreate(db);
        }
    }
}
