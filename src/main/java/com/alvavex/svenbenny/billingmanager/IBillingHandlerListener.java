package com.alvavex.svenbenny.billingmanager;

import java.util.Collection;

/**
 * Receives the asynchronous results of an {@link IBillingHandler}. Response code 0 is success.
 */
public interface IBillingHandlerListener {
    void onInitialized(int responseCode);
    /**
     * products is null when a store query failed; GoogleBillingHandler passes null then.
     */
    void onProductDetailsResponse(int responseCode, Collection<BillingProduct> products);
    void onPurchaseComplete(int responseCode, BillingProduct product);
    void onUpdatePurchaseResponse(int responseCode, boolean hasChanges);
}
