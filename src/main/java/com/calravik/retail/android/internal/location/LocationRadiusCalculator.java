/*
 * Computes how many seconds to wait before the next location request, clamped between 30 and 600.
 * It starts from 600 and shortens the wait when the device is moving at a known speed and has a
 * nearest stored distance. It drops to the minimum when no speed is known or a cooldown is active.
 * The result is then raised to cover any remaining cooldown and the shortest pending action
 * expiry, and finally clamped. getAccuracy supplies a fixed 30-second value.
 */
package com.calravik.retail.android.internal.location;

import android.location.Location;

import com.calravik.retail.android.internal.model.Action;
import com.calravik.retail.android.internal.model.GeofenceNotification;
import com.calravik.retail.android.internal.service.Clock;
import com.calravik.retail.android.internal.service.CooldownState;
import com.calravik.retail.android.internal.service.LocationStore;
import com.calravik.retail.android.internal.service.NotificationStore;
import com.calravik.retail.android.internal.service.Preferences;
import com.calravik.retail.android.internal.service.RegionStore;
import com.calravik.retail.android.internal.util.Optional;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

public final class LocationRadiusCalculator implements LocationSource {
    private final int minRadius;
    private final int maxRadius;
    private final double maxAccuracy;
    private final double speedFactor;
    private final double maxSpeed;
    private final LocationStore settings;
    private final NotificationStore geofenceStore;
    private final CooldownState cooldownState;
    private final Preferences backgroundPolicy;
    private final RegionStore regionStore;
    private final Clock clock;

    @Override
    public final double distanceTo(Optional<Location> lastLocation) {
        // This default stands when there is no location, no nearest distance, or the device is
        // stationary.
        double distance = (double)this.maxRadius;
        if(!lastLocation.isEmpty()) {
            Location location = (Location)lastLocation.get();
            Optional distanceOptional = this.geofenceStore.getNearestDistance(location);
            if(!distanceOptional.isEmpty()) {
                double nearestDistance = ((Double)distanceOptional.get()).doubleValue();
                android.support.v4.media.f_2.a("Got location; ", "Got nearest location distance (").append(nearestDistance).append("); ");
                if(!this.settings.isStationary()) {
                    if(this.settings.hasSpeed()) {
                        // Speed is floored at 0.5, so a near-zero speed cannot produce a huge or
                        // infinite wait.
                        double currentSpeed = Math.max(this.settings.getSpeed(), 0.5D);
                        if(!this.cooldownState.isActive()) {
                            // If speed reaches maxSpeed or accuracy exceeds 2000, the wait stays
                            // at 600. Example: a nearest distance of 900 at speed 5 gives 900 / 5
                            // / 1.5 = 120 seconds. A speed of 0.2 is floored to 0.5, giving 1200,
                            // which the final clamp cuts to 600.
                            if(currentSpeed < this.maxSpeed && (double)location.getAccuracy() <= this.maxAccuracy) {
                                distance = this.scaleDistance(nearestDistance, currentSpeed);
                            }
                        } else {
                            distance = (double)this.minRadius;
                        }
                    } else {
                        distance = (double)this.minRadius;
                    }
                }
            }
        }

        // Taking the maximum means a remaining cooldown or a pending expiry can lengthen the wait
        // but never shorten it. Negative values from these helpers have no effect.
        distance = Math.max(this.getRemainingCooldown(), distance);
        distance = Math.max(this.getShortestExpiry(), distance);
        // These last two steps bound the result to the range 30 to 600, whatever the helpers
        // return.
        distance = Math.max((double)this.minRadius, distance);
        return Math.min((double)this.maxRadius, distance);
    }

    public LocationRadiusCalculator(LocationStore settings, NotificationStore geofenceStore, CooldownState cooldownState, Preferences backgroundPolicy, RegionStore regionStore, Clock clock) {
        this.minRadius = 30;
        this.maxRadius = 600;
        this.maxAccuracy = 2000.0D;
        this.speedFactor = 1.5D;
        this.maxSpeed = 13.88888888888889D;
        this.settings = settings;
        this.geofenceStore = geofenceStore;
        this.cooldownState = cooldownState;
        this.backgroundPolicy = backgroundPolicy;
        this.regionStore = regionStore;
        this.clock = clock;
    }

    private double scaleDistance(double distance, double speed) {
        // Dividing by speedFactor 1.5 makes the wait two thirds of the time needed to cover the
        // distance at the current speed.
        return distance / speed / this.speedFactor;
    }

    private double getRemainingCooldown() {
        // A missing cooldown setting reads as 0, which turns the cooldown check off.
        int cooldown = ((Integer)this.backgroundPolicy.getCooldownSeconds().getOrElse(Integer.valueOf(0))).intValue();
        if(cooldown <= 0) {
            return 0.0D;
        } else {
            Optional value = this.backgroundPolicy.getCooldownStart();
            if(value.isEmpty()) {
                return 0.0D;
            } else {
                Calendar now = this.clock.getCalendar();
                Calendar lastCooldown = this.clock.getCalendar();
                lastCooldown.setTimeInMillis(((Long)value.get()).longValue());
                // A start time later than now counts as no cooldown.
                if(now.before(lastCooldown)) {
                    return 0.0D;
                } else {
                    // 13 is Calendar.SECOND
                    lastCooldown.add(13, cooldown);
                    // Example: a 300-second cooldown that started 100 seconds ago gives 200. Once
                    // the cooldown has elapsed, the value turns negative. The long division
                    // truncates toward zero before the result becomes a double.
                    long remaining = lastCooldown.getTimeInMillis() - now.getTimeInMillis();
                    return remaining / 1000L;
                }
            }
        }
    }

    private double getShortestExpiry() {
        Set shouldNotBeActive = this.geofenceStore.getNotifications(true);
        if(shouldNotBeActive.isEmpty()) {
            return 0.0D;
        } else {
            // This starting value is returned only when every notification's expiry exceeds it. A
            // notification with no triggered actions contributes 0 and pulls the result down to 0.
            double shortestExpiry = 1.5768E8D;
            Iterator iterator = shouldNotBeActive.iterator();

            while(iterator.hasNext()) {
                GeofenceNotification geofenceNotification = (GeofenceNotification)iterator.next();
                double maxItemExpiry = 0.0D;
                Iterator actionIterator = geofenceNotification.getActions().iterator();

                while(actionIterator.hasNext()) {
                    Action action = (Action)actionIterator.next();
                    String regionId = action.getRegionId();
                    Optional expiry = this.regionStore.getLastTriggered(regionId);
                    if(!expiry.isEmpty()) {
                        Calendar now = this.clock.getCalendar();
                        // Example: a last-triggered time 60 seconds before now with a delay of 120
                        // gives -60 + 120 = 60 seconds. For each notification, the largest such
                        // value across its actions is kept.
                        double itemExpiry = (double)(((Long)expiry.get()).longValue() - now.getTimeInMillis());
                        double delay = (double)action.getDelay();
                        maxItemExpiry = Math.max(maxItemExpiry, itemExpiry / 1000.0D + delay);
                    }
                }

                shortestExpiry = Math.min(shortestExpiry, maxItemExpiry);
            }

            return shortestExpiry;
        }
    }

    @Override
    public final double getAccuracy() {
        // The fixed minimum; LocationService.reset uses this as the number of seconds before the
        // next request.
        return (double)this.minRadius;
    }
}
