/*
 * Clicks on any view this listener is attached to are posted to the default EventBus as a new
 * SingleTapEvent, carrying no data about the view.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import android.view.View;

import com.alvavex.svenbenny.mibkit.events.SingleTapEvent;

import de.greenrobot.event.EventBus;

/**
 * A {@link View.OnClickListener} that emits {@link SingleTapEvent}s
 */
public final class SingleTapClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new SingleTapEvent());
    }
}
