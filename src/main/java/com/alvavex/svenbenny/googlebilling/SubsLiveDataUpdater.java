/*
 * Runnable that calls GoogleBillingHandler.fetchPurchases with the "subs" type and the given
 * LiveData for the handler's billingHandler, so the fetch runs on whatever thread executes it.
 */
package com.alvavex.svenbenny.googlebilling;

import androidx.lifecycle.MutableLiveData;

public final class SubsLiveDataUpdater implements Runnable {
    public final GoogleBillingHandler.PurchaseQuery handler;
    public final MutableLiveData liveData;

    @Override
    public final void run() {
        GoogleBillingHandler.fetchPurchases(this.handler.billingHandler, "subs", this.liveData);
    }

    public SubsLiveDataUpdater(GoogleBillingHandler.PurchaseQuery handler, MutableLiveData liveData) {
        this.handler = handler;
        this.liveData = liveData;
    }
}
