/*
 * Long presses on any view this listener is attached to are posted to the default EventBus as a
 * new LongPressEvent.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import android.view.View;

import com.alvavex.svenbenny.mibkit.events.LongPressEvent;

import de.greenrobot.event.EventBus;

/**
 * A {@link View.OnLongClickListener} that emits {@link LongPressEvent}s
 */
public final class LongPressClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
        EventBus.getDefault().post(new LongPressEvent());
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
