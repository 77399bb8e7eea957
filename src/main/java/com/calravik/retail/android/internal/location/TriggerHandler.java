/*
 * Declares how triggers are acted on: clearing state, handling one notification with its pending
 * intent and alert and forced flags, processing a trigger set with its entries, and reconciling
 * old and new notification and geotrigger lists.
 */
package com.calravik.retail.android.internal.location;

import android.app.PendingIntent;

import com.calravik.retail.android.FilterableNotification;
import com.calravik.retail.android.Geotrigger;
import com.calravik.retail.android.internal.platform.model.TriggerEntry;
import com.calravik.retail.android.internal.triggers.TriggerSet;

import java.util.List;

public interface TriggerHandler {
    void clear();

    void handleNotification(FilterableNotification notification, PendingIntent pendingIntent, boolean alert, boolean forced);

    void handleTriggers(TriggerSet triggerSet, List<TriggerEntry> entries);

    void updateNotifications(List<FilterableNotification> oldNotifications, List<FilterableNotification> newNotifications);

    void updateGeotriggers(List<Geotrigger> oldGeotriggers, List<Geotrigger> newGeotriggers);
}
