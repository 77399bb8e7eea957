package com.calravik.retail.android.internal.location;

import android.location.Location;

import com.calravik.retail.android.internal.util.Optional;

/**
 * A source of a location with an accuracy.
 */
public interface LocationSource {
    /**
     * Retrieve the distance from this location source to the optionally given location.
     *
     * @param location location to compute the distance to.
     * @return The distance.
     */
    double distanceTo(Optional<Location> location);

    /**
     * Retrieve the accuracy of this location source.
     *
     * @return The location accuracy.
     */
    double getAccuracy();
}
