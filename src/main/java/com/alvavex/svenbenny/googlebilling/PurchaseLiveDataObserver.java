/*
 * Handles each new LiveData value as a list of purchases by starting a fresh thread that runs a
 * PurchaseQueryTask on it, which keeps reconciliation off the thread that delivers LiveData
 * changes.
 */
package com.alvavex.svenbenny.googlebilling;

import androidx.lifecycle.Observer;

import java.util.List;

public final class PurchaseLiveDataObserver implements Observer {
    public final GoogleBillingHandler.PurchaseQuery handler;

    @Override
    public void onChanged(Object value) {
        List purchases = (List) value;
        (new Thread(new PurchaseQueryTask(this, purchases))).start();
    }

    public PurchaseLiveDataObserver(GoogleBillingHandler.PurchaseQuery handler) {
        this.handler = handler;
    }
}
