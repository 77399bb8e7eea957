/*
 * Creates service PendingIntents for this context, and cancels any alarm registered with such an
 * intent through the system AlarmManager.
 */
package com.calravik.retail.android.internal.platform;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calravik.retail.android.internal.core.PendingIntentFactory;

public final class ServiceIntentFactory implements PendingIntentFactory {

    private final Context context;

    public ServiceIntentFactory(Context context) {
        this.context = context;
    }

    @Override
    public PendingIntent createServicePendingIntent(int code, Intent intent, int flags) {
        // An existing PendingIntent with an equal code and intent may be returned or updated,
        // depending on the flags.
        return PendingIntent.getService(context, code, intent, flags);
    }

    @Override
    public void cancelPendingIntent(PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
