/*
 * Abstract IntentService that reads a batch of geotriggers from an incoming intent, passes it to
 * the subclass's handleGeotriggers, and marks the triggers it returns as handled. Static helpers
 * let a test build a handler intent tagged with a random test id, then wait for results that
 * putTestedGeotriggers stores under that id. The result map and its monitor are static, so every
 * instance and calling thread shares them. Each read and write holds lock, and a store wakes any
 * thread that is waiting.
 */
package com.calravik.retail.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.calravik.retail.android.internal.d.h_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Extend this class to handle geotrigger intents, i.e. intents with the action
 * "com.calravik.retail.android.plot.HandleGeotriggers".
 */
public abstract class GeotriggerHandlerReceiver extends IntentService implements GeotriggerHandler {
    /**
     * Holds the service itself, set in the constructor, so batches and error reports always get a
     * context.
     */
    private Context context;

    private static final Random testIdGenerator = new Random();
    /**
     * Test results keyed by test id, read and written only while holding lock.
     */
    private static final Map<String, List<Geotrigger>> testedGeotriggers = new HashMap<>(0);
    private static final Object lock = new Object();

    public GeotriggerHandlerReceiver() {
        super("GeotriggerHandlerReceiver");
        this.context = this;
    }

    public abstract List<Geotrigger> handleGeotriggers(List<Geotrigger> handleGeotriggers);

    public static void putTestedGeotriggers(String testId, List<Geotrigger> geotriggers) {
        synchronized (lock) {
            testedGeotriggers.put(testId, geotriggers);
            lock.notifyAll();
        }
    }

    /**
     * The triggers are copied into an ArrayList because putParcelableArrayListExtra takes one, and
     * the intent gets a random non-negative decimal test id that is later used as the lookup key.
     */
    public static Intent createTestHandlerIntent(List<Geotrigger> geotriggers) {
        final Intent intent = new Intent();

        intent.setAction("com.calravik.retail.android.plot.HandleGeotriggers");

        final ArrayList<Geotrigger> geotriggersList = new ArrayList<>(geotriggers.size());
        for (Geotrigger geotrigger : geotriggers) {

            geotriggersList.add(geotrigger);
        }

        String testId = Integer.toString(testIdGenerator.nextInt(Integer.MAX_VALUE));
        intent.putExtra("testId", testId);
        intent.putParcelableArrayListExtra("geotriggers", geotriggersList);
        return intent;
    }

    // Waits up to three seconds for the tested geotriggers of the intent's test id.
    public static List<Geotrigger> getTestedGeotriggersForIntent(Intent intent) {
        synchronized (lock) {
            // Each wait releases lock for up to a second so putTestedGeotriggers can store a
            // result and notify; after three misses one last lookup runs, and an interrupted wait
            // returns null.
            for (int i = 0; i < 3; i++) {
                List<Geotrigger> value = testedGeotriggers.get(intent.getStringExtra("testId"));
                if (value != null) return value;
                try {
                    lock.wait(1000);
                } catch (InterruptedException ie) {
                    return null;
                }
            }
            return testedGeotriggers.get(intent.getStringExtra("testId"));
        }
    }

    /* Provide always present context and handle exceptions. */
    @Override
    public final void onHandleIntent(final Intent intent) {
        try {
            if (!GeotriggerHandlerUtil.isGeotriggerHandlerIntent(intent)) {
                intent.getAction();
            } else {
                GeotriggerHandlerUtil.Batch batch = GeotriggerHandlerUtil.getBatch(intent, this.context);
                // The subclass returns the triggers to mark as handled, which need not be all of
                // those it received.
                List<Geotrigger> markableTriggers = handleGeotriggers(batch.getGeotriggers());
                batch.markGeotriggersHandled(markableTriggers);
            }
        } catch (Exception e) {
            // Exceptions from the steps above are caught here and passed to h_2.a with this tag
            // and message instead of leaving the service.
            h_2.a(this.context, "Plot/GeotriggerHandlerReceiver", "Unhandled exception in onHandleIntent", e);
        }
    }
}
