/*
 * Carries one push update tied to a public token: optional lists of geofence and beacon
 * notifications, and optional lists of ids for deleted notifications of each kind. The constructor
 * sets every field once, and getters expose all fields but publicToken. publicToken is read only
 * by equals and toString. Two events are equal only when both are exactly PushEvent, their tokens
 * match and each of the four optional fields matches, where a null field equals only another null.
 */
package com.calravik.retail.android.internal.events;

import com.calravik.retail.android.internal.model.BeaconNotification;
import com.calravik.retail.android.internal.model.GeofenceNotification;
import com.calravik.retail.android.internal.util.Optional;

import java.util.List;

public class PushEvent {
  private final String publicToken;
  private final Optional<List<GeofenceNotification>> geofenceNotifications;
  private final Optional<List<BeaconNotification>> beaconNotifications;
  private final Optional<List<String>> deletedGeofenceNotifications;
  private final Optional<List<String>> deletedBeaconNotifications;

  public PushEvent(String publicToken,
                   Optional<List<GeofenceNotification>> geofenceNotifications,
                   Optional<List<BeaconNotification>> beaconNotifications,
                   Optional<List<String>> deletedGeofenceNotifications,
                   Optional<List<String>> deletedBeaconNotifications) {
    this.publicToken = publicToken;
    this.geofenceNotifications = geofenceNotifications;
    this.beaconNotifications = beaconNotifications;
    this.deletedGeofenceNotifications = deletedGeofenceNotifications;
    this.deletedBeaconNotifications = deletedBeaconNotifications;
  }

  public final Optional<List<GeofenceNotification>> getGeofenceNotifications() {
    return geofenceNotifications;
  }

  public final Optional<List<BeaconNotification>> getBeaconNotifications() {
    return beaconNotifications;
  }

  public final Optional<List<String>> getDeletedGeofenceNotifications() {
    return deletedGeofenceNotifications;
  }

  public final Optional<List<String>> getDeletedBeaconNotifications() {
    return deletedBeaconNotifications;
  }

  @Override
  public boolean equals(Object o) {
    // The same reference returns true before any field is compared.
    if(this == o) {
      return true;
    } else if(o != null && this.getClass() == o.getClass()) {
      PushEvent pushEvent = (PushEvent)o;
      // The token is compared with String.equals called on this object's token. If only the other
      // event's token is null, the result is false.
      if(this.publicToken.equals(pushEvent.publicToken)) {
        Optional geofenceNotifications = this.geofenceNotifications;
        // Each optional field is compared the same way: a non-null field delegates to
        // Optional.equals, and a null field matches only null. The first mismatch returns false
        // without checking later fields.
        if(geofenceNotifications != null) {
          if(!geofenceNotifications.equals(pushEvent.geofenceNotifications)) {
            return false;
          }
        } else if(pushEvent.geofenceNotifications != null) {
          return false;
        }

        Optional beaconNotifications = this.beaconNotifications;
        if(beaconNotifications != null) {
          if(!beaconNotifications.equals(pushEvent.beaconNotifications)) {
            return false;
          }
        } else if(pushEvent.beaconNotifications != null) {
          return false;
        }

        Optional deletedGeofenceNotifications = this.deletedGeofenceNotifications;
        if(deletedGeofenceNotifications != null) {
          if(!deletedGeofenceNotifications.equals(pushEvent.deletedGeofenceNotifications)) {
            return false;
          }
        } else if(pushEvent.deletedGeofenceNotifications != null) {
          return false;
        }

        Optional deletedBeaconNotifications = this.deletedBeaconNotifications;
        Optional other = pushEvent.deletedBeaconNotifications;
        if(deletedBeaconNotifications != null) {
          if(!deletedBeaconNotifications.equals(other)) {
            return false;
          }
        } else if(other != null) {
          return false;
        }

        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    // The array holds the five fields in the order of the placeholders, and each Optional prints
    // through its own toString.
    return String.format("PushEvent(publicToken = %s, geofenceNotifications = %s, beaconNotifications = %s, deletedGeofenceNotifications = %s, deletedBeaconNotifications = %s", new Object[]{this.publicToken, this.geofenceNotifications, this.beaconNotifications, this.deletedGeofenceNotifications, this.deletedBeaconNotifications});
  }
}
