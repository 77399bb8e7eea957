package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.alvavex.svenbenny.billingmanager.BillingManager;
import com.alvavex.svenbenny.billingmanager.BillingProduct;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The app's side of the store the build is made for (the flavor): which product identifiers of
 * the backend belong to it, and the store's prices and purchases through the {@link
 * BillingManager}. Until the store's billing has started it has no prices and owns nothing.
 */
public class StoreManager {
    public static final String STORE_GOOGLE = "google";
    public static final String STORE_AMAZON = "amazon";

    public static final int RESULT_SUCCESSFUL = 0;
    public static final int RESULT_ERROR = 1;

    private static StoreManager sInstance;

    /**
     * The flavor names both the store billing is started for and the key of the backend's product
     * identifiers.
     */
    private final String mStoreType = BuildConfig.FLAVOR;

    public interface OnGetBillingDetailsResultListener {
        void onGetBillingDetailsResult(int responseCode, LongSparseArray<BillingProduct> products);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized StoreManager getInstance() {
        if (sInstance == null) {
            sInstance = new StoreManager();
        }
        return sInstance;
    }

    public String getStoreType() {
        return mStoreType;
    }

    /**
     * The key of the backend's product identifiers that names this store's skus.
     */
    public String getStoreIdentifier() {
        return mStoreType;
    }

    /**
     * Starts the billing of this store; BillingManagerInitCompleteEvent tells when it is there.
     */
    public void init(Context context) {
        // A flavor that is neither "google" nor "amazon" starts billing with NONE.
        int store = BillingManager.NONE;
        if (STORE_GOOGLE.equals(mStoreType)) {
            store = BillingManager.GOOGLE;
        } else if (STORE_AMAZON.equals(mStoreType)) {
            store = BillingManager.AMAZON;
        }
        // The application context outlives the activity that passes its own context in.
        BillingManager.INSTANCE.init(store, context.getApplicationContext());
    }

    public boolean isInitialized() {
        return BillingManager.INSTANCE.isInitialized();
    }

    /**
     * Type 1 is billed as a subscription; every other type is billed as an entitlement.
     */
    private static BillingProduct toBillingProduct(ProductInfo product) {
        return new BillingProduct(product.getProductIdentifier(),
                product.getType() == 1 ? BillingProduct.BILLING_TYPE_SUBSCRIPTION : BillingProduct.BILLING_TYPE_ENTITLEMENT);
    }

    /**
     * Answers with the store's price of each product, keyed by product id; RESULT_ERROR and no
     * prices while the store's billing is not there.
     */
    public void getBillingDetails(List<ProductInfo> products, OnGetBillingDetailsResultListener listener) {
        if (!isInitialized()) {
            listener.onGetBillingDetailsResult(RESULT_ERROR, null);
            return;
        }
        List<BillingProduct> billingProducts = new ArrayList<>();
        for (ProductInfo product : products) {
            // Null products and products without a store identifier are never sent to the store.
            if (product != null && !TextUtils.isEmpty(product.getProductIdentifier())) {
                billingProducts.add(toBillingProduct(product));
            }
        }
        if (billingProducts.isEmpty()) {
            // Nothing to ask the store for.
            listener.onGetBillingDetailsResult(RESULT_SUCCESSFUL, new LongSparseArray<>());
            return;
        }
        BillingManager.INSTANCE.enqueueGetProductDetails(billingProducts, (responseCode, details) -> {
            LongSparseArray<BillingProduct> prices = new LongSparseArray<>();
            if (details != null) {
                for (BillingProduct billingProduct : details) {
                    // Each sku the store answers for is matched against every product. Two
                    // products with the same sku get the same BillingProduct, and a sku that
                    // matches no product is dropped.
                    for (ProductInfo product : products) {
                        if (product != null && billingProduct.getSku().equals(product.getProductIdentifier())) {
                            prices.put(product.getId(), billingProduct);
                        }
                    }
                }
            }
            // The prices found are passed on even with RESULT_ERROR. When details is null the
            // array is empty, never null.
            listener.onGetBillingDetailsResult(responseCode == BillingManager.RESPONSE_OK ? RESULT_SUCCESSFUL : RESULT_ERROR, prices);
        });
    }

    /**
     * Posts the owned purchases to the live data.
     *
     * @throws UnsupportedOperationException while no billing connection is there
     */
    public void isProductOwned(BillingProduct product, MutableLiveData<List<Purchase>> purchases) {
        if (!isInitialized()) {
            throw new UnsupportedOperationException("The store is not initialised");
        }
        BillingManager.INSTANCE.isProductOwned(product, purchases);
    }

    /**
     * Buys the product in the store; a ProductPurchasedEvent tells the result, RESULT_ERROR at once
     * while the store's billing is not there.
     */
    public void purchase(Activity activity, ProductInfo product) {
        // A product without a store identifier also fails at once. The event is posted on the
        // caller's thread before this method returns.
        if (!isInitialized() || TextUtils.isEmpty(product.getProductIdentifier())) {
            EventBus.getDefault().post(new ProductPurchasedEvent(RESULT_ERROR, product));
            return;
        }
        // The event carries the app's ProductInfo, not the store's answer.
        BillingManager.INSTANCE.purchase(activity, toBillingProduct(product), (responseCode, billingProduct) ->
                EventBus.getDefault().post(new ProductPurchasedEvent(
                        responseCode == BillingManager.RESPONSE_OK ? RESULT_SUCCESSFUL : RESULT_ERROR, product)));
    }

    /**
     * Restores the store's purchases (the backend verifies new ones); false while the store's
     * billing is not there.
     */
    public boolean updatePurchases(FragmentActivity activity, BillingManager.UpdateListener listener) {
        if (!isInitialized()) {
            // On false the listener is never handed to the billing manager, so it is not called.
            return false;
        }
        BillingManager.INSTANCE.updatePurchases(listener, activity);
        return true;
    }
}
