/*
 * Pushes one AppEvents, one IssueEvents and one VerticalEvents through the PushEventInDB
 * singleton, then reads each back from its own table through the DAO. The setup replaces Room's
 * arch task executor, so disk work runs on a fresh thread that the caller joins. Each insert
 * therefore finishes before the next statement runs. The teardown passes null to bring back the
 * default executor.
 */
package com.alvavex.svenbenny.mibkit.eventsTracker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import com.alvavex.svenbenny.mibkit.db.dao.DaoAccess;
import com.alvavex.svenbenny.mibkit.db.tables.AppEvents;
import com.alvavex.svenbenny.mibkit.db.tables.IssueEvents;
import com.alvavex.svenbenny.mibkit.db.tables.VerticalEvents;
import com.alvavex.svenbenny.mibkit.events.AlvaVexAnalyticsEvents;
import io.reactivex.schedulers.Schedulers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushEventInDBTest {

    /** Room's background work runs on a thread of its own, and the test waits for it to end. */
    @Before
    public void waitForDatabaseWork() {
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override public void executeOnDiskIO(Runnable runnable) {
                Thread worker = new Thread(runnable);
                worker.start();
                try {
                    worker.join();
                } catch (InterruptedException e) {
                    // An interrupted join becomes a test failure rather than a silently skipped
                    // insert.
                    throw new AssertionError(e);
                }
            }
            // Main-thread posts run inline on the calling thread, so no looper is needed.
            @Override public void postToMainThread(Runnable runnable) { runnable.run(); }
            // Every thread counts as not main, so Room's check against database work on the main
            // thread never trips.
            @Override public boolean isMainThread() { return false; }
        });
    }

    @After
    public void restoreExecutor() {
        // A null delegate restores the default executor for later tests.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    @Test
    public void eventsPushedInTheDatabaseAreReadBackFromTheirTables() {
        Context context = RuntimeEnvironment.getApplication();
        AlvaVexAnalyticsEvents ids = new AlvaVexAnalyticsEvents();

        AppEvents banner = new AppEvents();
        // Event ids come from the name lookup in AlvaVexAnalyticsEvents, so the test and the app
        // agree on them.
        banner.setAnalytics_event_id(ids.getEventId("Banner click"));
        banner.setUrl("http://localhost/banner");
        PushEventInDB.getInstance().insertInDB(context, banner);

        IssueEvents cancel = new IssueEvents();
        cancel.setAnalytics_event_id(ids.getEventId("Paid issue download cancel"));
        cancel.setPrice("2.99");
        cancel.setProduct_id("7");
        PushEventInDB.getInstance().insertInDB(context, cancel);

        VerticalEvents play = new VerticalEvents();
        play.setAnalytics_event_id(ids.getEventId("Play video media"));
        play.setIssue_id("guid-1");
        play.setVertical_id("v2");
        PushEventInDB.getInstance().insertInDB(context, play);

        // Read back through the app's own database: other tests' events may stand beside these.
        DaoAccess dao = PushEventInDB.getInstance().getDatabase(context).daoAccess();
        // Picks the row by its unique URL; orElseThrow fails the test if it is missing.
        AppEvents app = dao.fetchAllAppEvents().subscribeOn(Schedulers.io()).blockingGet().stream()
                .filter(e -> "http://localhost/banner".equals(e.getUrl())).findFirst().orElseThrow();
        // The stored timestamp must equal the one on the object that was passed in.
        assertEquals(banner.getOccured_at(), app.getOccured_at());
        assertEquals(ids.getEventId("Banner click"), app.getAnalytics_event_id());

        IssueEvents issue = dao.fetchAllIssueEvents().subscribeOn(Schedulers.io()).blockingGet().stream()
                .filter(e -> "7".equals(e.getProduct_id())).findFirst().orElseThrow();
        assertEquals("2.99", issue.getPrice());

        VerticalEvents vertical = dao.fetchAllVerticalEvents().subscribeOn(Schedulers.io()).blockingGet().stream()
                .filter(e -> "v2".equals(e.getVertical_id())).findFirst().orElseThrow();
        assertEquals(ids.getEventId("Play video media"), vertical.getAnalytics_event_id());
    }
}
