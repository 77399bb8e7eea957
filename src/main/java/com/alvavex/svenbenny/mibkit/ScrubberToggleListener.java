/*
 * Click handler that posts a ScrubberEvent with the action "toggle" on the default EventBus; it
 * keeps no state, so one instance can serve any number of views.
 */
package com.alvavex.svenbenny.mibkit;

import android.view.View;

import com.alvavex.svenbenny.mibkit.events.ScrubberEvent;

import de.greenrobot.event.EventBus;

/**
 * Posts a scrubber toggle event when clicked.
 */
public final class ScrubberToggleListener implements View.OnClickListener {

  @Override
  public final void onClick(View view) {
    final ScrubberEvent scrubberEvent = new ScrubberEvent();
    scrubberEvent.mAction = "toggle";
    EventBus.getDefault().post(scrubberEvent);
  }
}
