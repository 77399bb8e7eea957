/*
 * Declares a single refresh operation with no arguments or result.
 */
package com.calravik.retail.android.internal.location;

public interface Refresher {
    void refresh();
}
