/*
 * When run, posts a new SingleTapEvent to the default EventBus.
 */
package com.alvavex.svenbenny.mibkit.activities;

import com.alvavex.svenbenny.mibkit.events.SingleTapEvent;

import de.greenrobot.event.EventBus;

public final class PostSingleTapRunnable implements Runnable {

    @Override
    public void run() {
        EventBus.getDefault().post(new SingleTapEvent());
    }

}
