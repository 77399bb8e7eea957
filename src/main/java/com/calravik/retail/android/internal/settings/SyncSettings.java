/*
 * A plain holder for a synchronization result: a non-optional list of geofence notifications, plus
 * an optional cooldown in seconds, a beacon notification list, a last-updated time, a sync token,
 * two integer limits and an enabled flag. The constructor stores each reference as given, and each
 * getter returns it unchanged. No equals, hashing or validation is defined, so two instances with
 * equal contents are still unequal under equals.
 */
package com.calravik.retail.android.internal.settings;

import com.calravik.retail.android.internal.model.BeaconNotification;
import com.calravik.retail.android.internal.model.GeofenceNotification;
import com.calravik.retail.android.internal.util.Optional;

import java.util.List;

public class SyncSettings {
  /**
   * The only field not wrapped in Optional; the constructor does not check it for null.
   */
  private final List<GeofenceNotification> regions;
  private final Optional<Integer> cooldownSeconds;
  private final Optional<List<BeaconNotification>> overrides;
  private final Optional<Long> lastUpdated;
  private final Optional<String> syncToken;
  private final Optional<Integer> maxCount;
  private final Optional<Integer> limit;
  private final Optional<Boolean> enabled;

  public SyncSettings(List<GeofenceNotification> regions,
                      Optional<Integer> cooldownSeconds,
                      Optional<List<BeaconNotification>> overrides,
                      Optional<Long> lastUpdated,
                      Optional<String> syncToken,
                      Optional<Integer> maxCount,
                      Optional<Integer> limit,
                      Optional<Boolean> enabled) {
    this.regions = regions;
    this.cooldownSeconds = cooldownSeconds;
    this.overrides = overrides;
    this.lastUpdated = lastUpdated;
    this.syncToken = syncToken;
    this.maxCount = maxCount;
    this.limit = limit;
    this.enabled = enabled;
  }

  public final List<GeofenceNotification> getRegions() {
    return this.regions;
  }

  public final Optional<Integer> getCooldownSeconds() {
    return this.cooldownSeconds;
  }

  public final Optional<List<BeaconNotification>> getOverrides() {
    return this.overrides;
  }

  public final Optional<Long> getLastUpdated() {
    return this.lastUpdated;
  }

  public final Optional<String> getSyncToken() {
    return this.syncToken;
  }

  public final Optional<Integer> getMaxCount() {
    return this.maxCount;
  }

  public final Optional<Integer> getLimit() {
    return this.limit;
  }

  public final Optional<Boolean> getEnabled() {
    return this.enabled;
  }
}
