package com.calravik.retail.android.internal.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calravik.retail.android.PlotBackgroundService;
import com.calravik.retail.android.internal.platform.AlarmScheduler;
import com.calravik.retail.android.internal.platform.Clock;
import com.calravik.retail.android.internal.platform.PendingIntentFactory;
import com.calravik.retail.android.internal.platform.Preferences;
import com.calravik.retail.android.internal.util.Callback2;
import com.calravik.retail.android.internal.util.PlotLog;
import com.calravik.retail.android.internal.util.ResourceLookup;

import java.util.Calendar;

/**
 * Keeps a repeating alarm that wakes PlotBackgroundService with the watchdog action, and restarts
 * location updates when none arrived within the timeout.
 */
public final class BasicWatchdogService implements Watchdog {

    private final Clock                 clock;
    private final Preferences preferences;
    private final PendingIntentFactory pendingIntentFactory;
    private final AlarmScheduler alarmScheduler;
    private final LocationRestarter     restarter;
    private final Context               context;
    private final int                   timeoutSeconds;
    private final int                   checkIntervalSeconds;

    public BasicWatchdogService(Clock clock, Preferences preferences, PendingIntentFactory pendingIntentFactory, AlarmScheduler alarmScheduler, LocationRestarter restarter, Context context) {
        this.clock = clock;
        this.preferences = preferences;
        this.pendingIntentFactory = pendingIntentFactory;
        this.alarmScheduler = alarmScheduler;
        this.restarter = restarter;
        this.context = context;

        // 15 minutes each; the timeout is a lower bound that the stored watchdog timeout can only
        // raise.
        this.timeoutSeconds = 15*60;
        this.checkIntervalSeconds = 15*60;
    }

    /**
     * Method to create the watchdog pending intent that needs to be either scheduled or canceled.
     */

    private PendingIntent createWatchdogIntent(boolean cancelCurrent) {

        // Pending intent to be used for scheduling or canceling the watchdog pending intent.
        int flags;
        if (cancelCurrent) {
            // Flag that causes null to be returned if the pending intent does not yet exist.
            flags = PendingIntent.FLAG_NO_CREATE;
        } else {
            // This means that the pending intent is created if it does not yet exist.
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        String action = ResourceLookup.resolve(this.context, "plot.internal.watchdog");
        Intent intent = new Intent(action, null, context, PlotBackgroundService.class);

        // Request code 42 identifies this pending intent; scheduling, lookup and cancel all rely
        // on the same code and intent matching.
        return pendingIntentFactory.create(42, intent, flags);
    }

    /**
     * This method checks if the watchdog pending intent is already scheduled.
     */

    private boolean isScheduled() {
        // With FLAG_NO_CREATE the factory yields null when no matching pending intent exists,
        // which serves as the scheduled test.
        return createWatchdogIntent(true) != null;
    }

    /**
     * This method returns the actual watchdog timeout in seconds.
     */

    private int computeTimeout() {
        // Stored values below 900 seconds are ignored; a stored 1800 gives a 30-minute timeout.
        return Math.max(timeoutSeconds, preferences.getWatchdogTimeout().getOrElse(0));
    }

    /**
     * Schedule the watchdog to be run at given interval. Can be called multiple times.
     */

    @Override
    public final void schedule() {
        // Only schedule if it is not already scheduled.
        if (!this.isScheduled()) {
            // The existence check above keeps repeated calls from rescheduling and shifting the
            // alarm.
            PendingIntent pintent = createWatchdogIntent(false);
            alarmScheduler.scheduleRepeating(this.checkIntervalSeconds, pintent);
        }
    }

    /**
     * Check if location updates were supposed to be received in the last few minutes,
     * but haven't, and if so: restart.
     *
     * @param callback passed on to the restarter when updates are restarted.
     * */

    @Override
    public final void check(final Callback2 callback) {
        // Location updates are disabled, so there is nothing to restart.
        if (Boolean.FALSE.equals(this.preferences.getEnabled().getOrElse(false)))
        {
            return;
        }

        Calendar calendar = this.clock.now();
        long now = calendar.getTimeInMillis();

        // Subtract the timeout to get the last time in history during which updates were
        // supposed to be coming in.
        calendar.add(Calendar.SECOND, computeTimeout() * -1);

        // With no recorded update, 0 is always older than the cutoff, so a restart happens.
        long last = this.preferences.getLastLocationUpdate().getOrElse(0L);

        // If last is smaller than the start date, it means the expected updates did not
        // come in.
        if (last < calendar.getTimeInMillis()) {
            PlotLog.warn(
                this.context,
                "Plot/BasicWatchdogService",
                "Watchdog restarted location updates since last update was %d seconds ago.",
                Math.round((now - last) / 1000L));

            this.restarter.restartLocationUpdates(callback, true);
        }
    }

    /**
     * Cancel the watchdog.
     */

    @Override
    public final void cancel() {
        // FLAG_UPDATE_CURRENT guarantees a non-null pending intent here, even when nothing was
        // scheduled.
        PendingIntent pintent = this.createWatchdogIntent(false);

        // Cancel the pending intent itself and the alarm that uses it.
        pintent.cancel();
        alarmScheduler.cancel(pintent);
    }
}
