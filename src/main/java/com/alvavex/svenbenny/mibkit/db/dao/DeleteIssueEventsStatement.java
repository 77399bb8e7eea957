/*
 * Holds the reusable DELETE that removes every issue_events row whose occured_at equals the single
 * bound argument.
 */
package com.alvavex.svenbenny.mibkit.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteIssueEventsStatement extends SharedSQLiteStatement {
  public DeleteIssueEventsStatement(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM issue_events WHERE occured_at = ?";
  }
}
