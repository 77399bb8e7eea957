/*
 * Maps an AppEvents object onto an INSERT OR REPLACE into app_events for insertAppEvent. Bind
 * positions 1 to 4 follow the column list in order.
 */
package com.alvavex.svenbenny.mibkit.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alvavex.svenbenny.mibkit.db.tables.AppEvents;

public final class AppEventInsertionAdapter extends EntityInsertionAdapter<AppEvents> {
  public AppEventInsertionAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    // nullif sends NULL for an ID of 0 and any other ID as given. A key conflict replaces the old
    // row instead of failing.
    return "INSERT OR REPLACE INTO `app_events` (`ID`,`url`,`occurred_at`,`analytics_event_id`) VALUES (nullif(?, 0),?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, AppEvents value) {
    stmt.bindLong(1, value.getID());
    // A null string binds as SQL NULL rather than as text.
    if (value.getUrl() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getUrl());
    }
    if (value.getOccured_at() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getOccured_at());
    }
    if (value.getAnalytics_event_id() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getAnalytics_event_id());
    }
  }
}
