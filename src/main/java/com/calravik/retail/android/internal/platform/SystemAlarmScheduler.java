package com.calravik.retail.android.internal.platform;

import android.app.AlarmManager;
import android.app.PendingIntent;

import com.calravik.retail.android.internal.core.AlarmScheduler;
import com.calravik.retail.android.internal.core.Clock;

public final class SystemAlarmScheduler implements AlarmScheduler {
    private final AlarmManager alarmManager;
    private final Clock clock;

    public SystemAlarmScheduler(AlarmManager alarmManager, Clock clock) {
        this.alarmManager = alarmManager;
        this.clock = clock;
    }

    @Override
    public void scheduleOneShot(long triggerAt, PendingIntent pendingIntent) {
        final long now = clock.currentTimeMillis();
        // triggerAt is in seconds. For example, now = 5000 ms and triggerAt = 60 gives 65000 ms.
        // RTC counts wall-clock time, which is the same basis the clock supplies its milliseconds
        // on.
        alarmManager.set(AlarmManager.RTC_WAKEUP, now + triggerAt * 1000, pendingIntent);
    }

    @Override
    public void cancelAlarm(PendingIntent pendingIntent) {
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void scheduleRepeating(long interval, PendingIntent pendingIntent) {
        final long now = clock.currentTimeMillis();
        // The first run comes one interval from now, and both values are converted from seconds to
        // milliseconds. The inexact variant lets the system batch alarms.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + interval * 1000, interval * 1000, pendingIntent);
    }
}
