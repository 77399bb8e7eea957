package com.alvavex.svenbenny.mibkit.eventsTracker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.room.Room;
import com.alvavex.svenbenny.mibkit.db.EventsDatabase;
import com.alvavex.svenbenny.mibkit.db.dao.DaoAccess;
import com.alvavex.svenbenny.mibkit.db.tables.AppEvents;
import com.alvavex.svenbenny.mibkit.db.tables.IssueEvents;
import com.alvavex.svenbenny.mibkit.db.tables.VerticalEvents;
import com.alvavex.svenbenny.mibkit.events.AlvaVexAnalyticsEvents;
import io.reactivex.schedulers.Schedulers;
import java.util.List;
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
                    throw new AssertionError(e);
                }
            }
            @Override public void postToMainThread(Runnable runnable) { runnable.run(); }
            @Override public boolean isMainThread() { return false; }
        });
    }

    @After
    public void restoreExecutor() {
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    @Test
    public void eventsPushedInTheDatabaseAreReadBackFromTheirTables() {
        Context context = RuntimeEnvironment.getApplication();
        AlvaVexAnalyticsEvents ids = new AlvaVexAnalyticsEvents();

        AppEvents banner = new AppEvents();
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

        DaoAccess dao = Room.databaseBuilder(context, EventsDatabase.class, EventsDatabase.DATABASE_NAME)
                .build().daoAccess();
        List<AppEvents> apps = dao.fetchAllAppEvents().subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(1, apps.size());
        assertEquals("http://localhost/banner", apps.get(0).getUrl());
        assertEquals(banner.getOccured_at(), apps.get(0).getOccured_at());
        assertEquals(ids.getEventId("Banner click"), apps.get(0).getAnalytics_event_id());

        List<IssueEvents> issues = dao.fetchAllIssueEvents().subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(1, issues.size());
        assertEquals("2.99", issues.get(0).getPrice());
        assertEquals("7", issues.get(0).getProduct_id());

        List<VerticalEvents> verticals = dao.fetchAllVerticalEvents().subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(1, verticals.size());
        assertEquals("v2", verticals.get(0).getVertical_id());
        assertEquals(ids.getEventId("Play video media"), verticals.get(0).getAnalytics_event_id());
    }
}
