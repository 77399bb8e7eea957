/*
 * Supplies the concrete EventsDatabase: it creates, drops and validates the three event tables,
 * sets up change tracking and shares one DaoAccess. Room calls createOpenHelper while building the
 * database, and the returned helper's callbacks run createAllTables on a new file and onOpen once
 * a connection is ready. Table names and columns are listed separately in createAllTables,
 * dropAllTables, onValidateSchema, the invalidation tracker and clearAllTables, so a change to one
 * table must be made in each of them.
 */
package com.alvavex.svenbenny.mibkit.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.alvavex.svenbenny.mibkit.db.dao.DaoAccess;
import com.alvavex.svenbenny.mibkit.db.dao.DaoAccess_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * EventsDatabase as Room's annotation processor would generate it (written by hand: this build
 * runs no processor). Room.databaseBuilder finds it by name. The identity hash is the MD5 of the
 * three CREATE TABLE statements below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EventsDatabase_Impl extends EventsDatabase {
  // Built on the first daoAccess call; volatile so that another thread's unlocked read sees a
  // fully built instance.
  private volatile DaoAccess _daoAccess;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 1 must equal the version in @Database. The two strings after the delegate are the
    // identity hash and the legacy hash; RoomOpenHelper compares them with the hash stored in the
    // file and refuses to open a file built from another schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated call harmless. AUTOINCREMENT stops SQLite from reusing an
        // id freed by a delete. Every column except ID may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `issue_events` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `price` TEXT, `currency` TEXT, `occured_at` TEXT, `analytics_event_id` TEXT, `analytics_type` TEXT, `product_id` TEXT)");
        // This table's timestamp column is occurred_at, while the other two use occured_at; the
        // delete queries in DaoAccess use the matching name for each table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `app_events` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `occurred_at` TEXT, `analytics_event_id` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `vertical_events` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `duration` TEXT, `percentage_read` TEXT, `occured_at` TEXT, `analytics_event_id` TEXT, `issue_id` TEXT, `vertical_id` TEXT)");
        // RoomOpenHelper writes the identity hash into room_master_table after this.
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Runs on a destructive rebuild, which loses every recorded event; createAllTables then
        // runs again.
        db.execSQL("DROP TABLE IF EXISTS `issue_events`");
        db.execSQL("DROP TABLE IF EXISTS `app_events`");
        db.execSQL("DROP TABLE IF EXISTS `vertical_events`");
        // mCallbacks may be null, hence the check.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Runs only for a newly created file, after the tables exist.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The connection and the invalidation tracker are set up before the builder's onOpen
        // callbacks run, so queries made from those callbacks work.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Column arguments are name, SQL type, NOT NULL flag, primary-key position (1 for ID, 0
        // for none), default and origin. TableInfo.equals compares the whole column map with what
        // TableInfo.read finds in the file, so a missing, extra or retyped column fails.
        final HashMap<String, TableInfo.Column> _columnsIssueEvents = new HashMap<String, TableInfo.Column>(7);
        _columnsIssueEvents.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssueEvents.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssueEvents.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssueEvents.put("occured_at", new TableInfo.Column("occured_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssueEvents.put("analytics_event_id", new TableInfo.Column("analytics_event_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssueEvents.put("analytics_type", new TableInfo.Column("analytics_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssueEvents.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoIssueEvents = new TableInfo("issue_events", _columnsIssueEvents, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingIssueEvents = TableInfo.read(db, "issue_events");
        // The first table that differs ends the check, and the message shows the expected and the
        // found shape.
        if (!_infoIssueEvents.equals(_existingIssueEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "issue_events(com.alvavex.svenbenny.mibkit.db.tables.IssueEvents).\n"
                  + " Expected:\n" + _infoIssueEvents + "\n"
                  + " Found:\n" + _existingIssueEvents);
        }
        final HashMap<String, TableInfo.Column> _columnsAppEvents = new HashMap<String, TableInfo.Column>(4);
        _columnsAppEvents.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppEvents.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppEvents.put("occurred_at", new TableInfo.Column("occurred_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppEvents.put("analytics_event_id", new TableInfo.Column("analytics_event_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoAppEvents = new TableInfo("app_events", _columnsAppEvents, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingAppEvents = TableInfo.read(db, "app_events");
        if (!_infoAppEvents.equals(_existingAppEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "app_events(com.alvavex.svenbenny.mibkit.db.tables.AppEvents).\n"
                  + " Expected:\n" + _infoAppEvents + "\n"
                  + " Found:\n" + _existingAppEvents);
        }
        final HashMap<String, TableInfo.Column> _columnsVerticalEvents = new HashMap<String, TableInfo.Column>(8);
        _columnsVerticalEvents.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerticalEvents.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerticalEvents.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerticalEvents.put("percentage_read", new TableInfo.Column("percentage_read", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerticalEvents.put("occured_at", new TableInfo.Column("occured_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerticalEvents.put("analytics_event_id", new TableInfo.Column("analytics_event_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerticalEvents.put("issue_id", new TableInfo.Column("issue_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerticalEvents.put("vertical_id", new TableInfo.Column("vertical_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoVerticalEvents = new TableInfo("vertical_events", _columnsVerticalEvents, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingVerticalEvents = TableInfo.read(db, "vertical_events");
        if (!_infoVerticalEvents.equals(_existingVerticalEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "vertical_events(com.alvavex.svenbenny.mibkit.db.tables.VerticalEvents).\n"
                  + " Expected:\n" + _infoVerticalEvents + "\n"
                  + " Found:\n" + _existingVerticalEvents);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c59438ee02526cd53b3725baf8f1c5d5", "c59438ee02526cd53b3725baf8f1c5d5");
    // config.name is the file name given to the builder, events.db when the database is opened
    // through PushEventInDB.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty; writes to the three listed
    // tables notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "issue_events", "app_events", "vertical_events");
  }

  @Override
  public void clearAllTables() {
    // Deletes every row of the three tables; false means no foreign-key checks need deferring,
    // which matches the empty foreign-key sets above.
    super.performClear(false, "issue_events", "app_events", "vertical_events");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lets Room check that the builder supplied the converters DaoAccess_Impl reports it needs.
    _typeConvertersMap.put(DaoAccess.class, DaoAccess_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public DaoAccess daoAccess() {
    // The fast path skips the lock once the DAO exists. The second null check inside the lock
    // stops two threads that both saw null from each building a DAO.
    if (_daoAccess != null) {
      return _daoAccess;
    } else {
      synchronized(this) {
        if(_daoAccess == null) {
          _daoAccess = new DaoAccess_Impl(this);
        }
        return _daoAccess;
      }
    }
  }
}
