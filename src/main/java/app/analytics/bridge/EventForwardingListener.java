/*
 * Forwards measurement events to the listener returned by zzg.zzd(bridge), packing name, timestamp
 * and params into one Bundle sent with message code 3.
 */
package app.analytics.bridge;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.connector.internal.zzc;
import com.google.firebase.analytics.connector.internal.zzg;

public final class EventForwardingListener implements AppMeasurementSdk.OnEventListener {
  public final zzg bridge;

  public EventForwardingListener(zzg bridge) {
    this.bridge = bridge;
  }

  @Override
  public final void onEvent(String origin, String name, Bundle params, long timestampInMillis) {
    // Events with no origin or with origin "crash" are dropped, as are names zzc.zzk rejects;
    // nothing is built or sent for them.
    if (origin == null
        || origin.equals("crash")
        || !zzc.zzk(name)) {
      return;
    }
    Bundle extras = new Bundle();
    extras.putString("name", name);
    extras.putLong("timestampInMillis", timestampInMillis);
    extras.putBundle("params", params);
    zzg.zzd(bridge)
        .onMessageTriggered(
            3, extras);
  }
}
