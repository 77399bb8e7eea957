/*
 * The contract a store backend implements for BillingManager. Calls start work, and the handler
 * reports results through the IBillingHandlerListener passed to init. BillingManager passes a null
 * public key there.
 */
package com.alvavex.svenbenny.billingmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.Purchase;

import java.util.Collection;
import java.util.List;

public interface IBillingHandler {
    void getProductDetails(Collection<BillingProduct> products);
    boolean isProductOwned(BillingProduct product) throws UnsupportedOperationException;
    /**
     * BillingManager's fallback posts an empty list to the observer, so implementations are
     * expected to post the owned purchases the same way.
     */
    boolean isProductOwned(BillingProduct product, MutableLiveData<List<Purchase>> observer) throws UnsupportedOperationException;
    void notifyApplicationDestroy();
    /**
     * Receives the request code, result code and data from handleActivityResult unchanged.
     */
    void handlePurchaseResponse(final int requestCode, final int resultCode, final Intent data);
    void init(Context context, String publicKey, IBillingHandlerListener listener);
    void purchaseItem(Activity activity, BillingProduct product, String sku);
    void updatePurchases();
    void updatePurchases(FragmentActivity activity);
}
