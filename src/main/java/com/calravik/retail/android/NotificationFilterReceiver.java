/*
 * Abstract IntentService that takes a batch of notifications from a filter intent, lets the
 * subclass's filterNotifications choose which ones to keep, and passes that result to the batch's
 * sendNotifications. For tests, createTestFilterIntent tags an intent with a random id, and
 * getTestedNotificationsForIntent blocks until putTestedNotifications stores a list under that id.
 * The map and the monitor guarding it are static, so they are shared across instances and threads.
 * notifyAll on each store is what wakes a waiting reader.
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
 * Extends {@link IntentService} to filter notifications before Plot SDK shows them.
 */
public abstract class NotificationFilterReceiver extends IntentService implements NotificationFilter {


    /**
     * Set to the service itself when it is constructed, so getBatch and error reports always have
     * a context.
     */
    private Context context;

    private static final Random testIdGenerator = new Random();
    /**
     * Maps a test id to the list stored for it; touched only inside synchronized blocks on lock.
     */
    private static final Map<String, List<FilterableNotification>> testedNotifications = new HashMap<String, List<FilterableNotification>>(0);
    private static final Object lock = new Object();

    public NotificationFilterReceiver() {
        super("NotificationFilterReceiver");
        this.context = this;
    }

    public abstract List<FilterableNotification> filterNotifications(List<FilterableNotification> filterNotifications);

    public static void putTestedNotifications(String testId, List<FilterableNotification> notifications) {
        synchronized (lock) {
            testedNotifications.put(testId, notifications);
            lock.notifyAll();
        }
    }

    /**
     * The list is copied into an ArrayList for putParcelableArrayListExtra, and the test id is a
     * random int in the range 0 to Integer.MAX_VALUE - 1, written as a decimal string.
     */
    public static Intent createTestFilterIntent(List<FilterableNotification> notifications) {
        final Intent intent = new Intent();

        intent.setAction("com.calravik.retail.android.plot.FilterNotifications");

        final ArrayList<FilterableNotification> notificationsList = new ArrayList<FilterableNotification>(notifications.size());
        for (FilterableNotification notification : notifications)
            notificationsList.add(notification);

        String testId = Integer.toString(testIdGenerator.nextInt(Integer.MAX_VALUE));
        intent.putExtra("testId", testId);
        intent.putParcelableArrayListExtra("notifications", notificationsList);
        return intent;
    }

    // Waits up to three seconds for the tested notifications of the intent's test id.
    public static List<FilterableNotification> getTestedNotificationsForIntent(Intent intent) {
        synchronized (lock) {
            // Up to three timed waits of one second each, each releasing lock so a store can
            // happen; then one final lookup, with null returned if nothing was stored or the
            // thread is interrupted.
            for (int i = 0; i < 3; i++) {
                List<FilterableNotification> value = testedNotifications.get(intent.getStringExtra("testId"));
                if (value != null) return value;
                try {
                    lock.wait(1000);
                } catch (InterruptedException ie) {
                    return null;
                }
            }
            return testedNotifications.get(intent.getStringExtra("testId"));
        }
    }

    /* Provide always present context and handle exceptions. */
    @Override
    public final void onHandleIntent(final Intent intent) {
        try {
            if (!NotificationFilterUtil.isNotificationFilterIntent(intent)) {
                intent.getAction();
            } else {
                NotificationFilterUtil.Batch batch = NotificationFilterUtil.getBatch(intent, this.context);
                // Whatever list the subclass returns is passed to the batch unchanged.
                List<FilterableNotification> filteredNotifications = filterNotifications(batch.getNotifications());
                batch.sendNotifications(filteredNotifications);
            }
        } catch (Exception e) {
            // Exceptions from the steps above are caught and passed to h_2.a with this tag, so
            // onHandleIntent does not throw them.
            h_2.a(this.context, "Plot/NotificationFilterReceiver", "Unhandled exception in onHandleIntent", e);
        }
    }
}
