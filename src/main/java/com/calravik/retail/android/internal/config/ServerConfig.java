/*
 * Holds one immutable set of server-supplied settings: a token, a collection of Trigger values, a
 * GeoPoint, a float scale and several optional values, plus a string map and a collection of
 * segment ids. The constructor stores each argument reference as given, and each getter returns
 * that same reference. Collections and maps passed in are therefore shared with the caller rather
 * than copied. The static fieldNames list is built once, when the class loads, and cannot be
 * changed afterwards.
 */
package com.calravik.retail.android.internal.config;

import com.calravik.retail.android.internal.model.GeoPoint;
import com.calravik.retail.android.internal.util.Optional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ServerConfig {
  /**
   * Ten key strings, filled by the static block below and wrapped with
   * Collections.unmodifiableList, so calling add or remove on it throws
   * UnsupportedOperationException.
   */
  public static final List<String> fieldNames;

  private final Collection<Trigger> triggers;
  private final GeoPoint policy;
  private final float scale;
  /**
   * The Optional fields let a setting be absent without using null, but the constructor performs
   * no check, so a null argument is stored as null.
   */
  private final Optional<Long> timestamp;
  private final Optional<String> message;
  private final Optional<Boolean> enabled;
  private final String token;
  private final Map<String, String> properties;
  private final Collection<String> segmentIds;

  public ServerConfig(String token,
                      Collection<Trigger> triggers,
                      GeoPoint policy,
                      float scale,
                      Optional<Long> timestamp,
                      Optional<String> message,
                      Optional<Boolean> enabled,
                      Map<String, String> properties,
                      Collection<String> segmentIds) {
    this.token = token;
    this.triggers = triggers;
    this.policy = policy;
    this.scale = scale;
    this.message = message;
    this.enabled = enabled;
    this.properties = properties;
    this.timestamp = timestamp;
    this.segmentIds = segmentIds;
  }

  public final String getToken() {
    return token;
  }

  public final Collection<Trigger> getTriggers() {
    return triggers;
  }

  public final GeoPoint getPolicy() {
    return policy;
  }

  public final float getScale() {
    return scale;
  }

  public final Optional<Long> getTimestamp() {
    return timestamp;
  }

  public final Optional<String> getMessage() {
    return message;
  }

  public final Optional<Boolean> getEnabled() {
    return enabled;
  }

  public final Map<String, String> getProperties() {
    return properties;
  }

  public final Collection<String> getSegmentIds() {
    return segmentIds;
  }

  static {
    // The 6 is only an initial capacity; the ArrayList grows as the ten entries below are added.
    ArrayList fieldNamesList = new ArrayList(6);
    fieldNamesList.add("version2response");
    fieldNamesList.add("regionExit");
    fieldNamesList.add("cooldownGroups");
    fieldNamesList.add("cooldownOverride");
    fieldNamesList.add("landingPage");
    fieldNamesList.add("resendability");
    fieldNamesList.add("geotrigger");
    fieldNamesList.add("suspend");
    fieldNamesList.add("applink");
    fieldNamesList.add("segmentationIds");
    fieldNames = Collections.unmodifiableList(fieldNamesList);
  }

}
