/*
 * Passes an event on only when its name is in bridge.zza, sending zzc.zzc(name) as "events" to
 * zze.zzd(bridge)'s listener with message code 2.
 */
package app.analytics.bridge;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.connector.internal.zzc;
import com.google.firebase.analytics.connector.internal.zze;

public final class TriggerEventListener implements AppMeasurementSdk.OnEventListener {
  public final zze bridge;

  public TriggerEventListener(zze bridge) {
    this.bridge = bridge;
  }

  @Override
  public final void onEvent(String origin, String name, Bundle params, long timestampInMillis) {
    // Origin, params and timestamp play no part.
    if (!bridge.zza.contains(name)) {
      return;
    }
    Bundle extras = new Bundle();
    extras.putString("events", zzc.zzc(name));
    zze.zzd(bridge).onMessageTriggered(2, extras);
  }
}
