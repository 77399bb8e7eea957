package com.calravik.retail.android.internal.location;

import com.calravik.retail.android.internal.util.Callback2;

/**
 * Restarts location updates, used by the watchdog when they stop arriving.
 */
public interface LocationRestarter {
    /**
     * Reset the location restarter.
     */
    void reset();

    /**
     * Restart location updates.
     *
     * @param callback The callback to use when the process has completed.
     * @param forced   Whether the restart is forced.
     */
    void restartLocationUpdates(Callback2 callback, boolean forced);
}
