package com.calravik.retail.android.internal.location;

import com.calravik.retail.android.internal.util.Callback2;

/**
 * Service that periodically checks whether location updates keep coming in and
 * restarts them when they don't.
 */
public interface Watchdog {
    void cancel();

    void check(Callback2 callback);

    void schedule();
}
