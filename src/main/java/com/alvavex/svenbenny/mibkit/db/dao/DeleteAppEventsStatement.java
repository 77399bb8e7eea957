/*
 * Holds the reusable DELETE that removes every app_events row whose occurred_at equals the single
 * bound argument.
 */
package com.alvavex.svenbenny.mibkit.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAppEventsStatement extends SharedSQLiteStatement {
  public DeleteAppEventsStatement(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM app_events WHERE occurred_at = ?";
  }
}
