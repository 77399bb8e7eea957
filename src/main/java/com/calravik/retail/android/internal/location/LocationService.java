/*
 * Drives the periodic location cycle. Each restart requests the current location and, in parallel,
 * loads triggers for the app id, with both results written into one PendingLocationRequest. When
 * that request completes, the next run is scheduled through an alarm, using the wait computed by
 * the LocationSource. The location, or the failure, is then logged to analytics and handed to the
 * trigger store before the caller's callback fires. The requesting flag blocks overlapping cycles;
 * it is set at the start and cleared only when scheduleNextRequest runs.
 */
package com.calravik.retail.android.internal.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.calravik.retail.android.PlotBackgroundService;
import com.calravik.retail.android.internal.model.TriggerSet;
import com.calravik.retail.android.internal.service.AlarmScheduler;
import com.calravik.retail.android.internal.service.Clock;
import com.calravik.retail.android.internal.service.DeviceInfo;
import com.calravik.retail.android.internal.service.EventSink;
import com.calravik.retail.android.internal.service.GeofenceRequester;
import com.calravik.retail.android.internal.service.LocationDao;
import com.calravik.retail.android.internal.service.LocationStore;
import com.calravik.retail.android.internal.service.PendingIntentFactory;
import com.calravik.retail.android.internal.service.Preferences;
import com.calravik.retail.android.internal.service.entity.TriggerEntry;
import com.calravik.retail.android.internal.util.Callback2;
import com.calravik.retail.android.internal.util.Optional;
import com.calravik.retail.android.internal.util.PlotLog;
import com.calravik.retail.android.internal.util.ResourceLookup;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class LocationService implements LocationRestarter {
  private final LocationDao settingsStore;
  private final GeofenceRequester geofenceRequests;
  private final EventSink analytics;
  private final DeviceInfo identity;
  private final Clock clock;
  private final AlarmScheduler alarms;
  private final PendingIntentFactory pendingIntents;
  private final LocationStore locationStore;
  private final Preferences locationSource;
  private final LocationSource locationFilter;
  private final TriggerStore regionLoader;
  private final TriggerHandler locationCache;
  private final LocationListeners locationQueue;
  private final UpdateStatus regionStore;
  private final Context context;
  /**
   * Stops restartLocationUpdates from starting a second cycle while one is under way, unless force
   * is passed.
   */
  private boolean requesting = false;

  private void loadRegions(final PendingLocationRequest request) {
    Optional appId = locationSource.getAppId();
    // With no app id there is nothing to load, so the request is completed at once with an empty
    // trigger list.
    if(appId.isEmpty()) {
      List triggerEntries = Collections.emptyList();
      // The write and complete() happen under request.lock because the location callback writes to
      // the same request and also calls complete().
      synchronized(request.lock) {
        request.triggers = triggerEntries;
        request.complete();
      }
    } else {
      geofenceRequests.loadTriggers((String) appId.get(), new GeofenceRequester.Callback() {
        @Override
        public void onTriggers(List<TriggerEntry> triggerEntries) {
          synchronized(request.lock) {
            request.triggers = triggerEntries;
            request.complete();
          }
        }
      });
    }

  }

  private void scheduleNextRequest(double seconds) {
    // Rounds to whole seconds; for example, 120.4 becomes 120 and 120.5 becomes 121.
    long sec = Math.round(seconds);
    PlotLog.log(context, "Plot/BasicLocationService", "Next location will be requested in %d seconds.", new Object[]{Long.valueOf(sec)});

    Intent intent = new Intent(ResourceLookup.resolve(context, "plot.internal.location_request"), null, this.context, PlotBackgroundService.class);
    // Every call uses the same action, target, request code 0 and FLAG_UPDATE_CURRENT. Any alarm
    // already set for it is cancelled before the new one is scheduled.
    PendingIntent pending = pendingIntents.create(0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    alarms.cancel(pending);
    alarms.schedule(sec, pending);
    // Clearing the flag here ends the current cycle, so the next restart without force can
    // proceed.
    requesting = false;
  }

  public LocationService(LocationDao settingsStore, GeofenceRequester geofenceRequests, EventSink backend, DeviceInfo identity, Clock clock, AlarmScheduler alarms, PendingIntentFactory pendingIntents, LocationStore locationStore, Preferences locationSource, LocationSource locationFilter, TriggerStore regionLoader, TriggerHandler locationCache, LocationListeners locationQueue, UpdateStatus regionStore, Context context) {
    this.settingsStore = settingsStore;
    this.geofenceRequests = geofenceRequests;
    this.analytics = backend;
    this.identity = identity;
    this.clock = clock;
    this.alarms = alarms;
    this.pendingIntents = pendingIntents;
    this.locationStore = locationStore;
    this.locationSource = locationSource;
    this.locationFilter = locationFilter;
    this.regionLoader = regionLoader;
    this.locationCache = locationCache;
    this.locationQueue = locationQueue;
    this.regionStore = regionStore;
    this.context = context;
  }

  @Override
  public final void reset() {
    // Schedules the next request after the LocationSource's accuracy value without requesting a
    // location now. With LocationRadiusCalculator that value is 30.
    scheduleNextRequest(locationFilter.getAccuracy());
  }

  private void requestLocationUpdate(final PendingLocationRequest request) {
    settingsStore.requestLocation(new LocationDao.LocationCallback() {
      @Override
      public void onLocation(Optional<Location> location) {
        synchronized(request.lock) {
          request.location = location;
          request.complete();
        }
      }
    });
  }

  @Override
  public final void restartLocationUpdates(final Callback2 callback, boolean force) {
    // A call made while a cycle is running returns without ever invoking its callback.
    if(requesting && !force) {
      return;
    }

    requesting = true;
    // onComplete schedules the next request before reporting, so the alarm is already set even if
    // reporting or the callback throws.
    final PendingLocationRequest request = new PendingLocationRequest(new PendingLocationRequest.Owner() {
      @Override
      public void onComplete(PendingLocationRequest request) {
        scheduleNextRequestFor(request.location);
        if(!request.location.isEmpty()) {
          onLocationReceived(callback, (Location) request.location.get(), request.triggers);
        } else {
          onLocationFailed(callback);
        }

      }
    });
    // Both the location request and the trigger load are started without waiting; each callback
    // stores its part and calls complete().
    requestLocationUpdate(request);
    loadRegions(request);
  }

  private void onLocationFailed(final Callback2 callback) {
    PlotLog.log(this.context, "Plot/BasicLocationService", "Failed to obtain your current location. To make sure that it is possible to receive a location enable WIFI, enable location services and ensure an internet connection is available.");
    HashMap properties = new HashMap(1);
    // An empty location property marks this acquisition event as a failure.
    properties.put("location", "");
    analytics.logEvent(identity.getId(), "location_acquired", clock.now(), properties);
    // No triggers are loaded without a location. The callback runs once the trigger store reports
    // a result, whatever its success value.
    regionLoader.addListener(new TriggerStore.Listener() {
      @Override
      public void onResult(boolean success) {
        callback.onComplete();
      }
    });
  }

  private void onLocationReceived(final Callback2 callback, Location location, final List<TriggerEntry> triggerEntries) {
    PlotLog.log(this.context, "Plot/BasicLocationService", "Got location: %f,%f", new Object[]{Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude())});
    locationStore.setLastLocation(location);
    HashMap properties = new HashMap(2);
    // Example: latitude 10.5 and longitude -3.25 give the property value "10.5,-3.25".
    properties.put("location", location.getLatitude() + "," + location.getLongitude());
    properties.put("accuracy", location.getAccuracy() + "");
    analytics.logEvent(identity.getId(), "location_acquired", clock.now(), properties);
    final TriggerSet triggers = new TriggerSet(location.getLatitude(), location.getLongitude(), location.getAccuracy());
    regionLoader.load(triggers, new TriggerStore.Listener() {
      @Override
      public void onResult(boolean success) {
        // A failed load leaves the status unchanged, but the triggers are still handled and the
        // callback still runs.
        if(success) {
          regionStore.setStatus(UpdateStatus.STATUS_OK);
        }

        locationCache.handle(triggers, triggerEntries);
        callback.onComplete();
      }
    });
  }

  private void scheduleNextRequestFor(Optional<Location> location) {
    Calendar now = clock.getCalendar();
    // The request time is saved before the wait is computed. distanceTo receives the location even
    // when it is empty and falls back to its default in that case.
    locationSource.setLastLocationRequest(now.getTimeInMillis());
    scheduleNextRequest(locationFilter.distanceTo(location));
  }
}
