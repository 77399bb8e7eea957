/*
 * Checks end to end that the analytics event raised by opening the Live menu entry is stored in
 * the local database, posted to the backend at the next app start, and kept when that post fails.
 * It also checks that the install referrer broadcast is saved. Each launch starts the whole app
 * through AppHost against a BackendServer on its default port.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.alvavex.svenbenny.mibkit.db.dao.DaoAccess;
import com.alvavex.svenbenny.mibkit.db.tables.AppEvents;
import com.alvavex.svenbenny.mibkit.events.AlvaVexAnalyticsEvents;
import com.alvavex.svenbenny.mibkit.eventsTracker.PushEventInDB;
import com.alvavex.svenbenny.whitelabelapplication.fragments.LiveFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.reactivex.schedulers.Schedulers;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {
    private BackendServer backend;

    @After
    public void tearDown() {
        // Only the first test starts a backend, so the referrer test leaves this field null.
        if (backend != null) {
            backend.stop();
        }
    }

    private static List<AppEvents> storedAppEvents() {
        // Reads every stored AppEvents row through the DAO, blocking until the query on the io
        // scheduler returns.
        DaoAccess dao = PushEventInDB.getInstance().getDatabase(RuntimeEnvironment.getApplication()).daoAccess();
        return dao.fetchAllAppEvents().subscribeOn(Schedulers.io()).blockingGet();
    }

    @Test
    public void theEventsOfAUseReachTheBackendAtTheNextStartAndAFailedPostKeepsThem() throws Exception {
        // The config edit swaps the empty live_windows array for one entry named Live, so the
        // drawer gets an item that findViewWithTag can find.
        backend = new BackendServer(BackendServer.DEFAULT_PORT, AppHost.backendData(config -> config.replace(
                "\"live_windows\": []", "\"live_windows\": [{\"name\": \"Live\", \"live_url\": \"http://localhost/live\"}]"))).start();
        ActivityController<WhiteLabelActivity> first = AppHost.launch();
        WhiteLabelActivity activity = first.get();
        assertTrue(AppHost.await(() -> activity.findViewById(R.id.left_drawer).findViewWithTag("Live") != null));
        activity.findViewById(R.id.left_drawer).findViewWithTag("Live").performClick();
        assertTrue(AppHost.await(() -> activity.getSupportFragmentManager().findFragmentByTag("Live") instanceof LiveFragment));
        // getEventId maps the event's name to the id that is stored and sent, which is used to
        // pick this event out of the database and the post bodies.
        String live = new AlvaVexAnalyticsEvents().getEventId("View menu live");
        assertTrue(AppHost.await(() -> storedAppEvents().stream().anyMatch(e -> live.equals(e.getAnalytics_event_id()))));
        // Destroying the first activity ends this use; events are sent only at the next launch.
        first.pause().stop().destroy();

        // The backend is down for events: the post fails and the events stay for the next time.
        backend.refuse("events");
        ActivityController<WhiteLabelActivity> second = AppHost.launch();
        // The second start still attempts the post, and the refused body carries the event.
        assertTrue(AppHost.await(() -> backend.posted("events").stream().anyMatch(body -> body.contains(live))));
        // Waits half a second and ignores the await result, so an event wrongly deleted after the
        // failed post has time to disappear before the check.
        long end = System.currentTimeMillis() + 500;
        AppHost.await(() -> System.currentTimeMillis() > end);
        assertTrue(storedAppEvents().stream().anyMatch(e -> live.equals(e.getAnalytics_event_id())));
        second.pause().stop().destroy();

        // With posts accepted again, the third start must send the event and then remove it from
        // the database.
        backend.reset();
        ActivityController<WhiteLabelActivity> third = AppHost.launch();
        assertTrue(AppHost.await(() -> !backend.posted("events").isEmpty()
                && storedAppEvents().stream().noneMatch(e -> live.equals(e.getAnalytics_event_id()))));
        // The post body is JSON with an app_events array; the live event is picked out of it and
        // must carry an occured_at field, spelled as written here.
        JsonObject sent = JsonParser.parseString(backend.posted("events").get(0)).getAsJsonObject();
        JsonObject event = sent.getAsJsonArray("app_events").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(e -> live.equals(e.get("analytics_event_id").getAsString())).findFirst().orElseThrow();
        assertTrue(event.has("occured_at"));
        third.pause().stop().destroy();
    }

    @Test
    public void thePlayStoresReferrerBroadcastIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage sends the broadcast to this app's own receiver; idling the main looper lets
        // the receiver run before the preference is read.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source=newsletter&utm_medium=email"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=newsletter&utm_medium=email", CampaignMeasurementPreferences.INSTANCE.getReferrer());
    }
}
