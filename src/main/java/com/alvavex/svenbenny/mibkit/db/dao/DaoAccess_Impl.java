/*
 * Implements DaoAccess over one RoomDatabase for three event tables: issue_events, app_events and
 * vertical_events. Each table gets an insert, a delete by timestamp and a fetch-all. Inserts go
 * through the matching insertion adapter, and deletes use a shared prepared statement that is
 * acquired and released on each call. Fetches build a Single whose callable runs the query and
 * maps each cursor row to a new entity object. Writes run in their own transaction, which commits
 * only after setTransactionSuccessful; reads open no explicit transaction. All helpers are created
 * once in the constructor and shared by every call.
 */
package com.alvavex.svenbenny.mibkit.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alvavex.svenbenny.mibkit.db.tables.AppEvents;
import com.alvavex.svenbenny.mibkit.db.tables.IssueEvents;
import com.alvavex.svenbenny.mibkit.db.tables.VerticalEvents;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DaoAccess_Impl implements DaoAccess {
  // The database that every operation runs against. It is also passed to each adapter and
  // statement so they prepare their SQL on it.
  private final RoomDatabase __db;

  // Insertion adapters, one per entity, each pairing an INSERT OR REPLACE with its column binder.
  private final EntityInsertionAdapter<IssueEvents> __insertionAdapterOfIssueEvents;

  private final EntityInsertionAdapter<AppEvents> __insertionAdapterOfAppEvents;

  private final EntityInsertionAdapter<VerticalEvents> __insertionAdapterOfVerticalEvents;

  // Prepared DELETE statements, one per table, reused across calls through acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDataFromIssueEvents;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDataFromAppEvents;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDataFromVerticalEvents;

  // Builds every adapter and statement up front against the same database, so later calls only
  // bind and execute.
  public DaoAccess_Impl(RoomDatabase __db) {
    this.__db = __db;
    __insertionAdapterOfIssueEvents = new IssueEventInsertionAdapter(__db);
    __insertionAdapterOfAppEvents = new AppEventInsertionAdapter(__db);
    __insertionAdapterOfVerticalEvents = new VerticalEventInsertionAdapter(__db);
    this.__preparedStmtOfDeleteDataFromIssueEvents = new DeleteIssueEventsStatement(__db);
    this.__preparedStmtOfDeleteDataFromAppEvents = new DeleteAppEventsStatement(__db);
    this.__preparedStmtOfDeleteDataFromVerticalEvents = new DeleteVerticalEventsStatement(__db);
  }

  // Inserts one issue event in its own transaction and returns the row ID produced by the insert,
  // boxed to Long.
  @Override
  public Long insertIssueEvent(final IssueEvents issueEvents) {
    // Checks the database state before a blocking transaction is opened on this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfIssueEvents.insertAndReturnId(issueEvents);
      // Marks the transaction to commit. If the insert throws, this line is skipped and
      // endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both the normal and the exception path, so the transaction is always closed.
      __db.endTransaction();
    }
  }

  // Same flow as insertIssueEvent, using the app_events adapter, whose column list uses
  // occurred_at.
  @Override
  public Long insertAppEvent(final AppEvents appEvents) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAppEvents.insertAndReturnId(appEvents);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Same flow as insertIssueEvent, writing one VerticalEvents row.
  @Override
  public Long insertVerticalEvents(final VerticalEvents verticalEvents) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfVerticalEvents.insertAndReturnId(verticalEvents);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every issue_events row whose occured_at equals the argument and returns how many rows
  // were removed. For example, two rows sharing that timestamp give 2, and no match gives 0.
  @Override
  public int deleteDataFromIssueEvents(final String occured_at) {
    __db.assertNotSuspendingTransaction();
    // acquire gives this call a compiled statement to bind. It must be handed back through release
    // when the call is done.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDataFromIssueEvents.acquire();
    int _argIndex = 1;
    // A null argument binds NULL. Because equality with NULL is never true in SQL, nothing matches
    // and the count is 0.
    if (occured_at == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, occured_at);
    }
    // The transaction starts only after binding, so the delete and its row count commit or roll
    // back together.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even on failure, so the statement can be reused by
      // the next call.
      __preparedStmtOfDeleteDataFromIssueEvents.release(_stmt);
    }
  }

  // Same flow as deleteDataFromIssueEvents, but the bound value is compared with
  // app_events.occurred_at, the double-r spelling that table uses.
  @Override
  public int deleteDataFromAppEvents(final String occured_at) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDataFromAppEvents.acquire();
    int _argIndex = 1;
    if (occured_at == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, occured_at);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDataFromAppEvents.release(_stmt);
    }
  }

  // Same flow as deleteDataFromIssueEvents, against vertical_events.occured_at.
  @Override
  public int deleteDataFromVerticalEvents(final String occured_at) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDataFromVerticalEvents.acquire();
    int _argIndex = 1;
    if (occured_at == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, occured_at);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDataFromVerticalEvents.release(_stmt);
    }
  }

  // Returns a Single that reads every issue_events row into a new list each time it is subscribed.
  // The query has no filter or ordering, so rows come back in whatever order SQLite yields.
  @Override
  public Single<List<IssueEvents>> fetchAllIssueEvents() {
    final String _sql = "SELECT * FROM issue_events ";
    // Borrows a query object from Room's pool with zero bind arguments. It goes back to the pool
    // only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<IssueEvents>>() {
      @Override
      public List<IssueEvents> call() throws Exception {
        // Runs the query on the subscribing thread. The false flag means the cursor is not copied,
        // and null means no cancellation signal is used.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once by name before the loop. A missing column throws
          // here instead of reading the wrong field.
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfOccuredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "occured_at");
          final int _cursorIndexOfAnalyticsEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "analytics_event_id");
          final int _cursorIndexOfAnalyticsType = CursorUtil.getColumnIndexOrThrow(_cursor, "analytics_type");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
          // Presized to the row count so the list does not regrow while rows are added.
          final List<IssueEvents> _result = new ArrayList<IssueEvents>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final IssueEvents _item;
            _item = new IssueEvents();
            final int _tmpID;
            // ID is the only non-string column and is read with getInt.
            _tmpID = _cursor.getInt(_cursorIndexOfID);
            _item.setID(_tmpID);
            final String _tmpPrice;
            // Each nullable text column is checked first, so a NULL in the database maps
            // explicitly to a Java null field.
            if (_cursor.isNull(_cursorIndexOfPrice)) {
              _tmpPrice = null;
            } else {
              _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
            }
            _item.setPrice(_tmpPrice);
            final String _tmpCurrency;
            if (_cursor.isNull(_cursorIndexOfCurrency)) {
              _tmpCurrency = null;
            } else {
              _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            }
            _item.setCurrency(_tmpCurrency);
            final String _tmpOccured_at;
            if (_cursor.isNull(_cursorIndexOfOccuredAt)) {
              _tmpOccured_at = null;
            } else {
              _tmpOccured_at = _cursor.getString(_cursorIndexOfOccuredAt);
            }
            _item.setOccured_at(_tmpOccured_at);
            final String _tmpAnalytics_event_id;
            if (_cursor.isNull(_cursorIndexOfAnalyticsEventId)) {
              _tmpAnalytics_event_id = null;
            } else {
              _tmpAnalytics_event_id = _cursor.getString(_cursorIndexOfAnalyticsEventId);
            }
            _item.setAnalytics_event_id(_tmpAnalytics_event_id);
            final String _tmpAnalytics_type;
            if (_cursor.isNull(_cursorIndexOfAnalyticsType)) {
              _tmpAnalytics_type = null;
            } else {
              _tmpAnalytics_type = _cursor.getString(_cursorIndexOfAnalyticsType);
            }
            _item.setAnalytics_type(_tmpAnalytics_type);
            final String _tmpProduct_id;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProduct_id = null;
            } else {
              _tmpProduct_id = _cursor.getString(_cursorIndexOfProductId);
            }
            _item.setProduct_id(_tmpProduct_id);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor in finally frees it even when mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Hands the pooled query back when the callable itself is garbage collected, since the
        // same query object serves every subscription.
        _statement.release();
      }
    });
  }

  // Same pattern as fetchAllIssueEvents, mapping four app_events columns.
  @Override
  public Single<List<AppEvents>> fetchAllAppEvents() {
    final String _sql = "SELECT * FROM app_events";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<AppEvents>>() {
      @Override
      public List<AppEvents> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          // The column name here is occurred_at, while the entity setter is setOccured_at. A
          // rename on either side must keep the two paired.
          final int _cursorIndexOfOccuredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "occurred_at");
          final int _cursorIndexOfAnalyticsEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "analytics_event_id");
          final List<AppEvents> _result = new ArrayList<AppEvents>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppEvents _item;
            _item = new AppEvents();
            final int _tmpID;
            _tmpID = _cursor.getInt(_cursorIndexOfID);
            _item.setID(_tmpID);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            _item.setUrl(_tmpUrl);
            final String _tmpOccured_at;
            if (_cursor.isNull(_cursorIndexOfOccuredAt)) {
              _tmpOccured_at = null;
            } else {
              _tmpOccured_at = _cursor.getString(_cursorIndexOfOccuredAt);
            }
            _item.setOccured_at(_tmpOccured_at);
            final String _tmpAnalytics_event_id;
            if (_cursor.isNull(_cursorIndexOfAnalyticsEventId)) {
              _tmpAnalytics_event_id = null;
            } else {
              _tmpAnalytics_event_id = _cursor.getString(_cursorIndexOfAnalyticsEventId);
            }
            _item.setAnalytics_event_id(_tmpAnalytics_event_id);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same pattern as fetchAllIssueEvents, mapping eight vertical_events columns. duration and
  // percentage_read are read as strings, not numbers.
  @Override
  public Single<List<VerticalEvents>> fetchAllVerticalEvents() {
    final String _sql = "SELECT * FROM vertical_events";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<VerticalEvents>>() {
      @Override
      public List<VerticalEvents> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // All eight indexes are resolved before iteration, and each must match a column in
          // VerticalEventInsertionAdapter's insert.
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfPercentageRead = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage_read");
          final int _cursorIndexOfOccuredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "occured_at");
          final int _cursorIndexOfAnalyticsEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "analytics_event_id");
          final int _cursorIndexOfIssueId = CursorUtil.getColumnIndexOrThrow(_cursor, "issue_id");
          final int _cursorIndexOfVerticalId = CursorUtil.getColumnIndexOrThrow(_cursor, "vertical_id");
          final List<VerticalEvents> _result = new ArrayList<VerticalEvents>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VerticalEvents _item;
            _item = new VerticalEvents();
            final int _tmpID;
            _tmpID = _cursor.getInt(_cursorIndexOfID);
            _item.setID(_tmpID);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            _item.setUrl(_tmpUrl);
            final String _tmpDuration;
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
            }
            _item.setDuration(_tmpDuration);
            final String _tmpPercentage_read;
            if (_cursor.isNull(_cursorIndexOfPercentageRead)) {
              _tmpPercentage_read = null;
            } else {
              _tmpPercentage_read = _cursor.getString(_cursorIndexOfPercentageRead);
            }
            _item.setPercentage_read(_tmpPercentage_read);
            final String _tmpOccured_at;
            if (_cursor.isNull(_cursorIndexOfOccuredAt)) {
              _tmpOccured_at = null;
            } else {
              _tmpOccured_at = _cursor.getString(_cursorIndexOfOccuredAt);
            }
            _item.setOccured_at(_tmpOccured_at);
            final String _tmpAnalytics_event_id;
            if (_cursor.isNull(_cursorIndexOfAnalyticsEventId)) {
              _tmpAnalytics_event_id = null;
            } else {
              _tmpAnalytics_event_id = _cursor.getString(_cursorIndexOfAnalyticsEventId);
            }
            _item.setAnalytics_event_id(_tmpAnalytics_event_id);
            final String _tmpIssue_id;
            if (_cursor.isNull(_cursorIndexOfIssueId)) {
              _tmpIssue_id = null;
            } else {
              _tmpIssue_id = _cursor.getString(_cursorIndexOfIssueId);
            }
            _item.setIssue_id(_tmpIssue_id);
            final String _tmpVertical_id;
            if (_cursor.isNull(_cursorIndexOfVerticalId)) {
              _tmpVertical_id = null;
            } else {
              _tmpVertical_id = _cursor.getString(_cursorIndexOfVerticalId);
            }
            _item.setVertical_id(_tmpVertical_id);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reports that these queries need no type converters, because every column is read and bound as
  // a string or a number.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
