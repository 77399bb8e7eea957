package com.alvavex.svenbenny.mibkit.eventsTracker;

import android.content.Context;

import androidx.room.Room;

import com.alvavex.svenbenny.mibkit.db.EventsDatabase;
import com.alvavex.svenbenny.mibkit.db.tables.AppEvents;
import com.alvavex.svenbenny.mibkit.db.tables.IssueEvents;
import com.alvavex.svenbenny.mibkit.db.tables.VerticalEvents;

/**
 * Records app, issue and vertical events in the events database, which it opens on first use.
 * Each insert runs on the database's query executor, so a caller on the main thread does not wait
 * for it.
 */
public class PushEventInDB {
    private static PushEventInDB sInstance;

    private EventsDatabase mDatabase;

    private PushEventInDB() {
    }

    /**
     * synchronized so that two threads on first use cannot each create an instance.
     */
    public static synchronized PushEventInDB getInstance() {
        if (sInstance == null) {
            sInstance = new PushEventInDB();
        }
        return sInstance;
    }

    public void insertInDB(Context context, final AppEvents appEvents) {
        final EventsDatabase database = getDatabase(context);
        // Fire and forget: the caller learns neither the new row id nor whether the insert
        // succeeded.
        database.getQueryExecutor().execute(() -> database.daoAccess().insertAppEvent(appEvents));
    }

    public void insertInDB(Context context, final IssueEvents issueEvents) {
        final EventsDatabase database = getDatabase(context);
        database.getQueryExecutor().execute(() -> database.daoAccess().insertIssueEvent(issueEvents));
    }

    public void insertInDB(Context context, final VerticalEvents verticalEvents) {
        final EventsDatabase database = getDatabase(context);
        database.getQueryExecutor().execute(() -> database.daoAccess().insertVerticalEvents(verticalEvents));
    }

    /**
     * synchronized so that concurrent first calls build a single Room instance. The application
     * context keeps the database from holding an activity, and later calls ignore the context they
     * pass.
     */
    public synchronized EventsDatabase getDatabase(Context context) {
        if (mDatabase == null) {
            mDatabase = Room.databaseBuilder(context.getApplicationContext(), EventsDatabase.class,
                    EventsDatabase.DATABASE_NAME).build();
        }
        return mDatabase;
    }
}
