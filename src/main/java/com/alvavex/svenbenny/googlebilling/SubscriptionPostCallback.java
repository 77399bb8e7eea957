/*
 * Handles the result of posting one sku's subscription data. On success it removes that sku's
 * stored data from SubscriptionDetails and logs the post; on failure it does nothing, so the
 * stored data stays in place.
 */
package com.alvavex.svenbenny.googlebilling;

import com.alvavex.fulfillmentkit.util.SubscriptionDetails;
import com.alvavex.svenbenny.serviceplus.Listeners;

public final class SubscriptionPostCallback implements Listeners.PostSubscriptionDataListener {
    public final String sku;

    @Override
    public final void onSuccess() {
        SubscriptionDetails.INSTANCE.removeData(this.sku);
        GoogleBillingHandler.logDebug("Data posted successfully");
    }

    @Override
    public final void onFail() {
    }

    public SubscriptionPostCallback(String sku) {
        this.sku = sku;
    }
}
