/*
 * Gathers a location and a trigger list that are set separately, then hands them to
 * LocationService once. A present location goes to handleLocation; an absent one sets the
 * failed-update status and completes the update. Calling complete before both fields are set does
 * nothing. The method does not lock itself.
 */
package com.calravik.retail.android.internal.location;

import android.location.Location;

import com.calravik.retail.android.internal.platform.model.TriggerEntry;
import com.calravik.retail.android.internal.util.Optional;

import java.util.List;

public final class PendingLocationRequest {

    public final Object lock = new Object(); // Synchronization object.

    public boolean completed = false;

    public final Owner owner;

    public Optional<Location> location;
    public List<TriggerEntry> triggers;

    public PendingLocationRequest(Owner owner) {
        this.owner   = owner;
    }

    public final void complete() {
        if (this.completed) {
            // A second call after completion throws.
            throw new IllegalStateException("Callback already called");
        }

        Optional<Location> location = this.location;
        List<TriggerEntry> triggers = this.triggers;

        if (location != null && triggers != null) {
            this.completed = true;
            // The owner must be a LocationService.Worker, or this cast throws.
            LocationService.Worker worker = (LocationService.Worker) this.owner;
            LocationUpdateCallback callback = new LocationUpdateCallback(worker, location);
            if (!location.isEmpty()) {
                Location current = location.get();
                LocationService.handleLocation(worker.locationService, callback, current, triggers);
            } else {
                LocationService.getUpdateStatus(worker.locationService).setStatus(UpdateStatus.STATUS_LOCATION_UPDATE_FAILED);
                LocationService.completeUpdate(worker.locationService, callback);
            }
        }
    }

    public interface Owner {
    }
}
