/*
 * Declares five abstract getters for settings, location, beacon, network and event-queue objects,
 * leaving how each is created or reused to subclasses; the event queue is typed as k of b_2.
 */
package app.plot.setup;

import com.calravik.retail.android.internal.a.r_2;
import com.calravik.retail.android.internal.location.p_2;
import com.calravik.retail.android.internal.location.q_2;
import com.calravik.retail.android.internal.location.u_2;
import com.calravik.retail.android.internal.d.k;

public abstract class ModuleProvider {
  public abstract r_2 getSettings();

  public abstract p_2 getLocation();

  public abstract q_2 getBeacons();

  public abstract u_2 getNetwork();

  public abstract k<com.calravik.retail.android.internal.a.c.b_2> getEventQueue();
}
