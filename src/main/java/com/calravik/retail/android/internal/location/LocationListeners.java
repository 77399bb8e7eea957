/*
 * Registers and removes Task listeners and reports whether updates are still pending.
 */
package com.calravik.retail.android.internal.location;

public interface LocationListeners {
    void addListener(Task task);

    boolean hasPendingUpdates();

    void removeListener(Task task);
}
