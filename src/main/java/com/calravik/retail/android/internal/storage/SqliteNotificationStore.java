/*
 * Persists notifications in SQLite and loads them back together with their tags, actions,
 * identifiers and conditions held by a SubtableDao. Each public method gets a database from
 * DatabaseHelper, works on the "notifications" table, and closes the database in a finally block.
 * Rows are keyed by remote_id: saving updates an existing row or inserts a new one, and deleting
 * removes the row and then its subtable data. A handler type stored as 0 to 3 is mapped to three
 * boolean flags on Notification2. nearestDistance combines stored notifications with the ids the
 * SubtableDao reports as entered to find the distance to the closest region boundary.
 */
package com.calravik.retail.android.internal.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.calravik.retail.android.internal.core.NotificationStore;
import com.calravik.retail.android.internal.core.SubtableDao;
import com.calravik.retail.android.internal.model.Action;
import com.calravik.retail.android.internal.model.Condition;
import com.calravik.retail.android.internal.model.GeoPoint;
import com.calravik.retail.android.internal.model.Notification2;
import com.calravik.retail.android.internal.model.NotificationHandler;
import com.calravik.retail.android.internal.model.Tag;
import com.calravik.retail.android.internal.util.Absent;
import com.calravik.retail.android.internal.util.Geo;
import com.calravik.retail.android.internal.util.Optional;
import com.calravik.retail.android.internal.util.Present;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SqliteNotificationStore implements NotificationStore {
    private final DatabaseHelper databaseHelper;
    private final SubtableDao subtableDao;

    public SqliteNotificationStore(SubtableDao subtableDao, DatabaseHelper databaseHelper) {
        this.subtableDao = subtableDao;
        this.databaseHelper = databaseHelper;
        // Registering the schema here means the notifications table is created or upgraded through
        // the helper's callbacks before this store uses it.
        databaseHelper.addCallback(new NotificationSchema());
    }

    /**
     * Encodes the handler as 1, 2 or 3 and checks in that order, so a handler reporting several
     * types is stored as the lowest one; a handler with none is stored as 0.
     */
    private static int toHandlerType(NotificationHandler handler) {
        if (handler.isType1()) {
            return 1;
        }

        if (handler.isType2()) {
            return 2;
        }

        if (handler.isType3()) {
            return 3;
        }

        return 0;
    }

    /**
     * Looks up one notification by remote id; the unique index means at most one row can match, so
     * only the first is read.
     */
    @Override
    public Optional<Notification2> findNotification(String remoteId) {
        SQLiteDatabase db = databaseHelper.getDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(
                    "notifications",
                    new String[] { "remote_id", "latitude", "longitude", "message",
                            "data", "match_range", "trigger_on_exit", "dwelling_minutes",
                            "handler_type" },
                    "remote_id = ?",
                    new String[] { remoteId },
                    null,
                    null,
                    null
            );

            // Cursor columns follow the projection order: 0 remote_id, 1 latitude, 2 longitude, 3
            // message, 4 data, 5 match_range, 6 trigger_on_exit, 7 dwelling_minutes, 8
            // handler_type.
            if (cursor.moveToFirst()) {
                List<Tag> tags = subtableDao.getTags(cursor.getString(0), db);
                List<Action> actions = subtableDao.getActions(cursor.getString(0), db);
                List<String> identifiers = subtableDao.getIdentifiers(cursor.getString(0), db);
                List<Condition> conditions = subtableDao.getConditions(cursor.getString(0), db);

                // Decoding the stored code sets at most one flag, for example 2 gives false, true,
                // false, and 0 gives all false.
                int handlerType = cursor.getInt(8);
                boolean hasHandlerType1 = handlerType == 1;
                boolean hasHandlerType2 = handlerType == 2;
                boolean hasHandlerType3 = handlerType == 3;

                return new Present<Notification2>(new Notification2(
                        cursor.getString(0),
                        new GeoPoint(cursor.getDouble(1), cursor.getDouble(2)),
                        cursor.getString(3),
                        tags,
                        cursor.getString(4),
                        cursor.getInt(5),
                        cursor.getInt(6) == 1,
                        cursor.getInt(7),
                        actions,
                        hasHandlerType1,
                        hasHandlerType2,
                        hasHandlerType3,
                        identifiers,
                        conditions
                ));
            } else {
                return Absent.absent();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // The database is closed on both the found and absent paths, after the cursor.
            db.close();
        }
    }

    @Override
    public Set<Notification2> getNotifications(boolean includeOffered) {
        SQLiteDatabase db = databaseHelper.getDatabase();

        try {
            return queryNotifications(includeOffered, db);
        } finally {
            db.close();
        }
    }

    /**
     * Returns the smallest distance from the location to the edge of any notification region not
     * yet offered, or absent when there are none.
     */
    @Override
    public Optional<Double> nearestDistance(Location location) {
        SQLiteDatabase db = databaseHelper.getDatabase();
        Set<Notification2> notifications;
        Set<String> enteredNotifications;
        double minDist = Double.MAX_VALUE;
        Optional<Double> result = Absent.absent();

        try {
            // Only notifications not yet offered take part in the search.
            notifications = getNotifications(false);
            enteredNotifications = subtableDao.getEnteredIds();
        } finally {
            db.close();
        }

        for (Notification2 n : notifications) {
            double distance = Geo.distance(
                    n.getLocation().getLatitude(),
                    n.getLocation().getLongitude(),
                    location.getLatitude(),
                    location.getLongitude()
            );

            // For an entered exit trigger the distance is measured to the edge of the region
            boolean isActive = enteredNotifications.contains(n.getId());
            // Outside a region the distance is to its edge from outside, for example distance 150
            // and range 100 gives 50; for an entered exit trigger it is the way left to exit, for
            // example distance 30 and range 100 gives 70. Math.max clamps both to 0 when the point
            // is already past the edge.
            double currentDist = !n.isTriggerOnExit() || !isActive
                    ? Math.max(0, distance - n.getMatchRange())
                    : Math.max(0, n.getMatchRange() - distance);

            // The isAbsent check makes the first notification always set the result, whatever
            // minDist started as.
            if ((result.isAbsent()) || (currentDist < minDist)) {
                minDist = currentDist;
                result = new Present<Double>(currentDist);
            }
        }

        return result;
    }

    @Override
    public void deleteAll() {
        SQLiteDatabase db = databaseHelper.getDatabase();

        // Remote ids are collected before the delete because they are needed to remove the
        // matching subtable rows afterwards.
        try {
            List<String> ids = new ArrayList<String>();
            Cursor cursor = db.query("notifications", new String[] { "remote_id" }, null, null, null,
                    null, null);

            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        ids.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }

            db.delete("notifications", null, null);
            subtableDao.deleteAll(ids, db);
        } finally {
            db.close();
        }
    }

    /**
     * All notifications are written using one database, which is closed once after the loop even
     * if a save fails part way.
     */
    @Override
    public void saveNotifications(List<Notification2> notifications) {
        SQLiteDatabase db = databaseHelper.getDatabase();

        try {
            for (Notification2 n : notifications) {
                saveNotification(n, db);
            }
        } finally {
            db.close();
        }
    }

    @Override
    public void deleteNotification(String id) {
        SQLiteDatabase db = databaseHelper.getDatabase();

        try {
            // The main row goes first, then the subtable rows for the same remote id.
            db.delete("notifications", "remote_id = ?", new String[] { id });
            subtableDao.deleteForId(id, db);
        } finally {
            db.close();
        }
    }

    @Override
    public void setOffered(String notificationId, boolean offered) {
        SQLiteDatabase db = databaseHelper.getDatabase();

        try {
            ContentValues cv = new ContentValues();
            cv.put("offered", offered ? 1 : 0);
            db.update("notifications", cv, "remote_id = ?", new String[]{notificationId});
        } finally {
            db.close();
        }
    }

    @Override
    public void reset() {
        deleteAll();
        subtableDao.reset();
    }

    private Set<Notification2> queryNotifications(boolean includeOffered, SQLiteDatabase db) {
        Set<Notification2> notifications;

        // The offered filter is applied in SQL, so the filtered rows never reach the subtable
        // lookups.
        Cursor cursor = db.query("notifications", new String[]{"remote_id", "latitude", "longitude",
                "message", "data", "match_range", "trigger_on_exit", "dwelling_minutes",
                "handler_type"
        }, includeOffered ? null : "offered = 0", null, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                notifications = new HashSet<Notification2>();
            } else {
                // An empty result returns Collections.emptySet instead of a new set.
                return Collections.emptySet();
            }

            while (!cursor.isAfterLast()) {
                String notId = cursor.getString(0);
                List<Tag> tags = subtableDao.getTags(notId, db);
                List<Action> actions = subtableDao.getActions(notId, db);
                List<String> identifiers = subtableDao.getIdentifiers(notId, db);
                List<Condition> conditions = subtableDao.getConditions(notId, db);

                // Skip notifications whose tags or conditions are not valid.
                if (subtableDao.hasValidTags(tags) &&
                        subtableDao.hasValidConditions(conditions, db)) {
                    // Column 8 is decoded into three flags the same way as in findNotification.
                    notifications.add(new Notification2(
                            notId,
                            new GeoPoint(cursor.getDouble(1), cursor.getDouble(2)),
                            cursor.getString(3),
                            tags,
                            cursor.getString(4),
                            cursor.getInt(5),
                            cursor.getInt(6) == 1,
                            cursor.getInt(7),
                            actions,
                            cursor.getInt(8) == 1,
                            cursor.getInt(8) == 2,
                            cursor.getInt(8) == 3,
                            identifiers,
                            conditions
                    ));
                }

                // The cursor advances even for skipped rows, so an invalid notification does not
                // stop the loop.
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return notifications;
    }

    private void saveNotification(Notification2 notification, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("latitude", notification.getLocation().getLatitude());
        values.put("longitude", notification.getLocation().getLongitude());
        values.put("message", notification.getMessage());
        values.put("data", notification.getData());
        values.put("match_range", notification.getMatchRange());
        // Every save resets offered to 0, so a re-saved notification can be offered again.
        values.put("offered", 0);
        values.put("trigger_on_exit", notification.isTriggerOnExit() ? 1 : 0);
        values.put("dwelling_minutes", notification.getDwellingMinutes());
        values.put("handler_type", toHandlerType(notification));

        // Update is tried first by remote_id; with the unique index it changes 0 or 1 rows.
        int changed = db.update(
                "notifications",
                values,
                "remote_id = ?",
                new String[] { notification.getId() }
        );

        // When no row was updated, remote_id is added to the values and a new row is inserted, so
        // the same values serve both cases.
        if (changed != 1) {
            values.put("remote_id", notification.getId());
            db.insert("notifications", null, values);
        }

        // Subtables are saved after the main row, whether it was updated or inserted.
        subtableDao.saveSubtables(notification, db);
    }
}
