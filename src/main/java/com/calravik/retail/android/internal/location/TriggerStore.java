package com.calravik.retail.android.internal.location;

import com.calravik.retail.android.FilterableNotification;
import com.calravik.retail.android.Geotrigger;
import com.calravik.retail.android.internal.triggers.TriggerSet;
import com.calravik.retail.android.internal.events.PushEvent;

import java.util.ArrayList;

/**
 * Class that maintains information on notifications and geotriggers that were loaded.
 */
public interface TriggerStore {
    void addListener(Listener listener);

    void load(TriggerSet triggerSet, Listener listener);

    void removeListener(Listener listener);

    /**
     * Interface to listen to results of the store.
     */
    interface Listener {
        void onResult(boolean success);
    }

    boolean handleEvent(PushEvent event);

    String getCurrentState();

    /**
     * Returns concrete ArrayLists, so implementations fix the list type.
     */
    ArrayList<FilterableNotification> getNotifications();

    ArrayList<Geotrigger> getGeotriggers();

    void start();

    void stop();
}
