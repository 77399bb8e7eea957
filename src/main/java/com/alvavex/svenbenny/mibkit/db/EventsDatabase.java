/*
 * Declares the Room database over the three event tables at schema version 1, without an exported
 * schema, and hands out their one DAO; Room.databaseBuilder returns the EventsDatabase_Impl
 * subclass.
 */
package com.alvavex.svenbenny.mibkit.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.alvavex.svenbenny.mibkit.db.dao.DaoAccess;
import com.alvavex.svenbenny.mibkit.db.tables.AppEvents;
import com.alvavex.svenbenny.mibkit.db.tables.IssueEvents;
import com.alvavex.svenbenny.mibkit.db.tables.VerticalEvents;

/**
 * The Room database of recorded analytics events (EventsDatabase_Impl is its implementation).
 */
@Database(entities = {IssueEvents.class, AppEvents.class, VerticalEvents.class}, version = 1, exportSchema = false)
public abstract class EventsDatabase extends RoomDatabase {
    // File name passed to Room.databaseBuilder.
    public static final String DATABASE_NAME = "events.db";

    public abstract DaoAccess daoAccess();
}
