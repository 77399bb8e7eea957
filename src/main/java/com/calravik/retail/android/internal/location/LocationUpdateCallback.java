package com.calravik.retail.android.internal.location;

import com.calravik.retail.android.internal.util.Callback2;
import com.calravik.retail.android.internal.util.Optional;

/**
 * Runs after a location update finishes: queues the region load for that location, then signals
 * the worker's onDone.
 */
public final class LocationUpdateCallback implements Callback2 {

    public final LocationService.Worker owner;
    public final Optional            location;

    /**
     * @param owner the location service performing the update.
     * @param location the location for which the update is processed, absent if none
     *        available.
     */

    public LocationUpdateCallback(LocationService.Worker owner, Optional location) {
        this.owner    = owner;
        this.location = location;
    }

    @Override
    public final void onComplete() {
        LocationListeners locationQueue = LocationService.getLocationQueue(this.owner.locationService);
        Task task = new Task() {
            @Override
            public void run() {
                LocationService.loadRegionsFor(LocationUpdateCallback.this.owner.locationService, LocationUpdateCallback.this.location);
                LocationUpdateCallback.this.owner.onDone.onComplete();
            }
        };
        // Region loading is deferred onto the listener queue rather than run inline in onComplete.
        locationQueue.addListener(task);
    }
}
