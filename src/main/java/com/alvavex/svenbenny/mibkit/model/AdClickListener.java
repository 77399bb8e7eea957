/*
 * Ad listener that, on each ad click, records an "Ad click" analytics event in the app's event
 * store, using the activity given at construction as context.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.alvavex.svenbenny.mibkit.db.tables.AppEvents;
import com.alvavex.svenbenny.mibkit.events.AlvaVexAnalyticsEvents;
import com.alvavex.svenbenny.mibkit.eventsTracker.PushEventInDB;

public final class AdClickListener extends AdListener {
    final Activity activity;

    public AdClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        AppEvents appEvents = new AppEvents();
        // The event id is looked up by its name, and only that id is set on the new event before
        // it is inserted.
        appEvents.setAnalytics_event_id(new AlvaVexAnalyticsEvents().getEventId("Ad click"));
        PushEventInDB.getInstance().insertInDB(this.activity, appEvents);
    }
}
