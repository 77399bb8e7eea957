/*
 * Room implements these in DaoAccess_Impl, reached through EventsDatabase.daoAccess. Inserts and
 * deletes run on the calling thread, so PushEventInDB sends inserts to the query executor; reads
 * are deferred into RxJava Singles.
 */
package com.alvavex.svenbenny.mibkit.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.alvavex.svenbenny.mibkit.db.tables.AppEvents;
import com.alvavex.svenbenny.mibkit.db.tables.IssueEvents;
import com.alvavex.svenbenny.mibkit.db.tables.VerticalEvents;

import java.util.List;

import io.reactivex.Single;

/**
 * The events tables: one insert, one delete by timestamp and one fetch-all per table.
 */
@Dao
public interface DaoAccess {
    /**
     * An ID that already exists replaces that row; the Long is the inserted row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insertIssueEvent(IssueEvents issueEvents);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insertAppEvent(AppEvents appEvents);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insertVerticalEvents(VerticalEvents verticalEvents);

    /**
     * Removes every row whose timestamp text equals the argument exactly and returns the count, 0
     * when none match.
     */
    @Query("DELETE FROM issue_events WHERE occured_at = :occured_at")
    int deleteDataFromIssueEvents(String occured_at);

    @Query("DELETE FROM app_events WHERE occurred_at = :occured_at")
    int deleteDataFromAppEvents(String occured_at);

    @Query("DELETE FROM vertical_events WHERE occured_at = :occured_at")
    int deleteDataFromVerticalEvents(String occured_at);

    /**
     * Runs when subscribed and emits every row of the table.
     */
    @Query("SELECT * FROM issue_events ")
    Single<List<IssueEvents>> fetchAllIssueEvents();

    @Query("SELECT * FROM app_events")
    Single<List<AppEvents>> fetchAllAppEvents();

    @Query("SELECT * FROM vertical_events")
    Single<List<VerticalEvents>> fetchAllVerticalEvents();
}
