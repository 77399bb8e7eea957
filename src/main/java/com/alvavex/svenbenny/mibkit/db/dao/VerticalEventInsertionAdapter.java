/*
 * Maps a VerticalEvents object onto an INSERT OR REPLACE into vertical_events for
 * insertVerticalEvents. The eight bind positions mirror the column list, and
 * fetchAllVerticalEvents reads the same columns back by name.
 */
package com.alvavex.svenbenny.mibkit.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alvavex.svenbenny.mibkit.db.tables.VerticalEvents;

public final class VerticalEventInsertionAdapter extends EntityInsertionAdapter<VerticalEvents> {
  public VerticalEventInsertionAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    // nullif sends NULL for an ID of 0 and any other ID unchanged. A key conflict replaces the
    // existing row rather than failing.
    return "INSERT OR REPLACE INTO `vertical_events` (`ID`,`url`,`duration`,`percentage_read`,`occured_at`,`analytics_event_id`,`issue_id`,`vertical_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, VerticalEvents value) {
    // Position 1 is the ID. Positions 2 to 8 are strings, including duration and percentage_read,
    // and each binds NULL when its getter returns null.
    stmt.bindLong(1, value.getID());
    if (value.getUrl() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getUrl());
    }
    if (value.getDuration() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getDuration());
    }
    if (value.getPercentage_read() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getPercentage_read());
    }
    if (value.getOccured_at() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getOccured_at());
    }
    if (value.getAnalytics_event_id() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getAnalytics_event_id());
    }
    if (value.getIssue_id() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getIssue_id());
    }
    if (value.getVertical_id() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getVertical_id());
    }
  }
}
