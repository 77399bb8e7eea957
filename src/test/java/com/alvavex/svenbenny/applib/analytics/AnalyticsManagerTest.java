/*
 * Checks that a handler added to the AnalyticsManager singleton receives events posted on the
 * default EventBus and the activity lifecycle callbacks. RecordingHandler counts down a latch when
 * it gets an event and appends each lifecycle callback's name in order, so the test can compare
 * the exact sequence. The handler is removed in finally, so the shared singleton holds no test
 * handler once the test ends, whether it passed or failed.
 */
package com.alvavex.svenbenny.applib.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import de.greenrobot.event.EventBus;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    /**
     * Events may be handled on another thread, so the latch signals arrival, the event field is
     * volatile and the lifecycle list is copy-on-write, making the handler's writes visible to the
     * test thread.
     */
    static class RecordingHandler implements AnalyticsHandler {
        final CountDownLatch handled = new CountDownLatch(1);
        volatile AnalyticsEvent event;
        final List<String> lifecycle = new CopyOnWriteArrayList<>();

        @Override public void handleEvent(AnalyticsEvent e) { event = e; handled.countDown(); }
        @Override public void onActivityCreated(Activity a, Bundle b) { lifecycle.add("created"); }
        @Override public void onActivityStarted(Activity a) { lifecycle.add("started"); }
        @Override public void onActivityResumed(Activity a) { lifecycle.add("resumed"); }
        @Override public void onActivityPaused(Activity a) { lifecycle.add("paused"); }
        @Override public void onActivityStopped(Activity a) { lifecycle.add("stopped"); }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { lifecycle.add("saved"); }
        @Override public void onActivityDestroyed(Activity a) { lifecycle.add("destroyed"); }
    }

    @Test
    public void aRegisteredHandlerGetsPostedEventsAndTheActivityLifecycle() throws Exception {
        // WhiteLabelApplication registered the manager for the activities' lifecycle.
        AnalyticsManager manager = AnalyticsManager.Companion.getInstance();
        RecordingHandler handler = new RecordingHandler();
        manager.addHandler(handler);
        try {
            AnalyticsEvent event = new AnalyticsEvent();
            event.mEventDescription = "Issue Opened";
            event.mParameters.put("issue", "guid-1");
            EventBus.getDefault().post(event);
            // Waits at most five seconds for delivery, so a lost event fails the assertion instead
            // of hanging the test.
            assertTrue(handler.handled.await(5, TimeUnit.SECONDS));
            assertSame(event, handler.event);

            // The expected list has no "saved" entry, so this create-through-destroy sequence must
            // not trigger onActivitySaveInstanceState.
            Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
            assertEquals(Arrays.asList("created", "started", "resumed", "paused", "stopped", "destroyed"),
                    handler.lifecycle);
        } finally {
            // Without this, the singleton would keep feeding events to this handler in later
            // tests.
            manager.removeHandler(handler);
        }
    }
}
