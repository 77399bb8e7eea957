/*
 * Maps an IssueEvents object onto an INSERT OR REPLACE into issue_events for insertIssueEvent.
 * Bind positions 1 to 7 follow the column list exactly, so adding a column means editing both the
 * query and bind together.
 */
package com.alvavex.svenbenny.mibkit.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alvavex.svenbenny.mibkit.db.tables.IssueEvents;

public final class IssueEventInsertionAdapter extends EntityInsertionAdapter<IssueEvents> {
  public IssueEventInsertionAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    // nullif sends NULL for an ID of 0 and any other ID as given. A conflicting key replaces the
    // existing row.
    return "INSERT OR REPLACE INTO `issue_events` (`ID`,`price`,`currency`,`occured_at`,`analytics_event_id`,`analytics_type`,`product_id`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, IssueEvents value) {
    // ID binds as a long. Every other field is a string that binds as NULL when absent; for
    // example, a null currency binds NULL at position 3.
    stmt.bindLong(1, value.getID());
    if (value.getPrice() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getPrice());
    }
    if (value.getCurrency() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getCurrency());
    }
    if (value.getOccured_at() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getOccured_at());
    }
    if (value.getAnalytics_event_id() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getAnalytics_event_id());
    }
    if (value.getAnalytics_type() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getAnalytics_type());
    }
    if (value.getProduct_id() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getProduct_id());
    }
  }
}
