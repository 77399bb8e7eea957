/*
 * Supplies one location fix to a callback. requestLocation first tries the last known GPS and
 * network fixes, drops any that are older than 15 seconds or less accurate than 100 meters, and
 * answers at once with the better of the two. Otherwise a OneShotLocationListener subscribes to
 * live updates until an accurate fix arrives or a 15-second timer delivers the best fix seen, or
 * Absent. Without location permission the answer is Absent straight away. The static accessors
 * expose an instance's settings and checks to code outside it.
 */
package com.calravik.retail.android.internal.platform;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.calravik.retail.android.internal.core.Clock;
import com.calravik.retail.android.internal.core.LocationDao;
import com.calravik.retail.android.internal.util.Absent;
import com.calravik.retail.android.internal.util.Optional;
import com.calravik.retail.android.internal.util.PermissionChecker;
import com.calravik.retail.android.internal.util.PlotLog;
import com.calravik.retail.android.internal.util.Present;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public final class SystemLocationDao implements LocationDao {
    private final LocationManager locationManager;
    private final Clock clock;
    private final Context context;
    /**
     * When true, isStale never reports a fix as stale; it is fixed to false here.
     */
    private final boolean skipTimeCheck;
    /**
     * When true, the listener also feeds itself a simulated fix; it is fixed to false here.
     */
    private final boolean mockLocations;
    /**
     * A fix whose accuracy radius is above this many meters counts as inaccurate; a radius exactly
     * equal passes.
     */
    private final int maxAccuracy;
    /**
     * Maximum age of a fix in milliseconds, compared in either direction, so a fix stamped in the
     * future by more than this is stale too.
     */
    private final int maxAge;
    /**
     * Seconds from the creation of a listener until its timeout answers.
     */
    private final int timeoutSeconds;

    public SystemLocationDao(LocationManager locationManager, Clock clock, Context context) {
        this.locationManager = locationManager;
        this.clock = clock;
        this.context = context;

        this.skipTimeCheck = false;
        this.mockLocations = false;
        this.maxAccuracy = 100; // in meters
        this.maxAge = 15000; // in milliseconds
        this.timeoutSeconds = 15;
    }

    @Override
    public void requestLocation(final LocationCallback callback) {
        // Without permission the callback is answered synchronously with Absent, before the
        // location manager is touched.
        if (!PermissionChecker.hasPermission(context)) {
            PlotLog.log(context, "Plot/SystemLocationDao", "No permission granted for using location services.");
            callback.onLocation(Absent.<Location>get());
            return;
        }

        // getProviders(true) lists only enabled providers, so last known fixes are read only from
        // those.
        List<String> providers = this.locationManager.getProviders(true);
        providers.size();

        // Get the last known location of a GPS provider and an Network / Wifi provider
        Location gps_loc = null;
        Location network_loc = null;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            network_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        // Picks one of the two locations above
        Location bestLocation = pickBestLocation(gps_loc, network_loc);

        // If a best location was found, return this right away
        if (bestLocation != null) {
            bestLocation.toString();
            callback.onLocation(new Present<>(bestLocation));
            return;
        }

        // Otherwise, we start listening for location updates
        new OneShotLocationListener(this.locationManager, callback);
    }

    @Override
    public boolean isLocationEnabled() {
        try {
            // True when permission is held and either the network or the GPS provider is enabled.
            // If isProviderEnabled throws, the error is logged and false is returned.
            if (PermissionChecker.hasPermission(context)) {
                return this.locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) ||
                       this.locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
            }
        } catch (Exception e) {
            PlotLog.log(context, "Plot/SystemLocationDao", "Failed to determine whether state is enabled", e);
            return false;
        }
        return false;
    }

    /**
     * Drops stale or inaccurate fixes, then prefers the smaller accuracy radius, and on a tie the
     * network fix wins: GPS 20 m against network 50 m returns GPS, while 30 m against 30 m returns
     * network. Returns null when neither fix is left.
     */
    private Location pickBestLocation(Location gps_loc, Location network_loc) {
        // Discard last known locations that are too old or too inaccurate
        if (network_loc != null && (isStale(network_loc) || isInaccurate(network_loc))) {
            network_loc = null;
        }
        if (gps_loc != null && (isStale(gps_loc) || isInaccurate(gps_loc))) {
            gps_loc = null;
        }

        if (gps_loc != null && network_loc != null) {
            // When both locations are available, we pick the more accurate one
            if (gps_loc.getAccuracy() < network_loc.getAccuracy()) {
                return gps_loc;
            }
            return network_loc;
        } else if (gps_loc != null) {
            // If a GPS location is the only available, we return that one
            return gps_loc;
        } else {
            // Else, we return the network location
            // If the network location is also null, it is handled by the
            // requestLocation method and appropriately listened for
            return network_loc;
        }
    }

    private boolean isInaccurate(Location location) {
        return location.getAccuracy() > maxAccuracy;
    }

    private boolean isStale(Location location) {
        Calendar now = clock.now();
        // Age is the absolute difference from the clock: a fix 16000 ms old, or 16000 ms ahead,
        // exceeds 15000 and is stale.
        return Math.abs(location.getTime() - now.getTimeInMillis()) > maxAge && !skipTimeCheck;
    }

    /**
     * Listens for live updates on behalf of one request. TimerTask.cancel() returns true only for
     * a task that has neither run nor been cancelled, and whichever path wins that call is the one
     * that answers.
     */
    public final class OneShotLocationListener implements LocationListener {
        public final LocationCallback callback;
        public final LocationManager locationManager;
        public final Date deadline;
        public final Timer timer;
        /**
         * The pending task; it is replaced each time a better but still inaccurate fix arrives.
         */
        public TimeoutTask timeoutTask;
        /**
         * The most accurate fix seen so far, delivered at the deadline if no accurate one comes.
         */
        public Location bestLocation;

        public final class TimeoutTask extends TimerTask {
            /**
             * The result to deliver, fixed when the task is created; it is Absent for the initial
             * task.
             */
            public final Optional<Location> callback;

            public TimeoutTask(Optional<Location> callback) {
                this.callback = Objects.requireNonNull(callback);
            }

            @Override
            public final void run() {
                // Updates and the timer are stopped before the answer, so no later fix reaches
                // this listener. Besides the timer, this is also run directly for an accurate fix.
                try {
                    locationManager.removeUpdates(OneShotLocationListener.this);
                    timer.cancel();
                    if (!callback.isEmpty()) {
                        callback.get().toString();
                    }
                    OneShotLocationListener.this.callback.onLocation(this.callback);
                } catch (Exception e) {
                    PlotLog.log(context, "Plot/SystemLocationDao", "Error in location callback", e);
                }
            }
        }

        public OneShotLocationListener(LocationManager locationManager,
                                       LocationCallback callback) {
            this.callback = callback;
            this.locationManager = locationManager;

            // The deadline is an absolute time set once here, and rescheduled tasks reuse it, so a
            // stream of improving fixes can't push the answer past the timeout.
            Calendar deadlineCalendar = clock.now();
            deadlineCalendar.add(Calendar.SECOND, timeoutSeconds);
            deadline = deadlineCalendar.getTime();
            timer = new Timer();
            timeoutTask = new TimeoutTask(Absent.<Location>get());
            timer.schedule(timeoutTask, deadline);
            bestLocation = null;

            boolean canGetLocation = false;

            // First get location from Network Provider
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Zero minimum time and distance ask for every update the provider produces.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                canGetLocation = true;
            }

            if (locationManager.isProviderEnabled(android.location.LocationManager.PASSIVE_PROVIDER)) {
                locationManager.requestLocationUpdates(android.location.LocationManager.PASSIVE_PROVIDER, 0, 0, this);
                canGetLocation = true;
            }

            // The simulated fix has 200 m accuracy, above the 100 m limit, so it is held as
            // bestLocation and delivered at the deadline rather than at once.
            if (mockLocations) {
                Location simulatedLocation = new Location("test");
                simulatedLocation.setAccuracy(200);
                simulatedLocation.setTime(clock.now().getTimeInMillis());
                simulatedLocation.setLatitude(52.344032287597656);
                simulatedLocation.setLongitude(4.916769981384277);
                canGetLocation = true;

                onLocationChanged(simulatedLocation);
            }

            // With no provider enabled and no simulated fix, the initial timeout is cancelled and
            // Absent is delivered synchronously from inside the constructor.
            if (!canGetLocation) {
                if (timeoutTask.cancel()) {
                    callback.onLocation(Absent.<Location>get());
                }
            }
        }

        @Override
        public final void onLocationChanged(Location location) {
            // Errors from handling a fix are logged instead of being thrown back into the location
            // manager's dispatch.
            try {
                handleLocation(location);
            } catch (Exception e) {
                PlotLog.log(context, "Plot/SystemLocationDao", "Unexpected error after location change", e);
            }
        }

        public final void handleLocation(Location location) {

            if (location == null) {
                return;
            }

            // if location is too old, ignore it
            if (isStale(location)) {
                return;
            }

            // if location is accurate enough, accept and disconnect
            if (!isInaccurate(location)) {
                // cancel() returns false once the timeout has run or an accurate fix was already
                // accepted, so a late fix is dropped instead of answering twice.
                if (timeoutTask.cancel()) {
                    bestLocation = location;
                    locationManager.removeUpdates(this);

                    // deliver the result right away on this thread
                    new TimeoutTask(new Present<>(bestLocation)).run();
                }
                return;
            }

            // if location is inaccurate then keep the best we have so far until the deadline
            if (bestLocation == null || bestLocation.getAccuracy() > location.getAccuracy()) {
                if (timeoutTask.cancel()) {
                    if (bestLocation == null || bestLocation.getAccuracy() > location.getAccuracy()) {
                        bestLocation = location;
                    }

                    timeoutTask = new TimeoutTask(new Present<>(bestLocation));
                    timer.schedule(timeoutTask, deadline);
                }
            }
        }

        @Override
        public final void onProviderDisabled(String provider) {
        }

        @Override
        public final void onProviderEnabled(String provider) {
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * These static accessors give code outside an instance read access to its private settings and
     * checks.
     */
    public static Clock getClock(SystemLocationDao dao) {
        return dao.clock;
    }

    public static Context getContext(SystemLocationDao dao) {
        return dao.context;
    }

    public static int getTimeoutSeconds(SystemLocationDao dao) {
        return dao.timeoutSeconds;
    }

    public static boolean isInaccurate(SystemLocationDao dao, Location location) {
        return dao.isInaccurate(location);
    }

    public static boolean isMockEnabled(SystemLocationDao dao) {
        return dao.mockLocations;
    }

    public static boolean isStale(SystemLocationDao dao, Location location) {
        return dao.isStale(location);
    }
}
