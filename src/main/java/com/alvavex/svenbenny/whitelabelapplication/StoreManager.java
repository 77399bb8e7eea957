package com.alvavex.svenbenny.whitelabelapplication;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.MutableLiveData;

import com.alvavex.svenbenny.billingmanager.BillingProduct;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The app's side of the store the build is made for (the flavor): which product identifiers of
 * the backend belong to it, and the store's prices and purchases. No billing connection is made
 * yet, so it has no prices and owns nothing.
 */
public class StoreManager {
    public static final String STORE_GOOGLE = "google";
    public static final String STORE_AMAZON = "amazon";

    public static final int RESULT_SUCCESSFUL = 0;
    public static final int RESULT_ERROR = 1;

    private static StoreManager sInstance;

    private final String mStoreType = BuildConfig.FLAVOR;

    public interface OnGetBillingDetailsResultListener {
        void onGetBillingDetailsResult(int responseCode, LongSparseArray<BillingProduct> products);
    }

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

    public boolean isInitialized() {
        return false;
    }

    /**
     * Answers with the store's price of each product, keyed by product id; without a billing
     * connection there is none.
     */
    public void getBillingDetails(List<ProductInfo> products, OnGetBillingDetailsResultListener listener) {
        listener.onGetBillingDetailsResult(RESULT_ERROR, null);
    }

    /**
     * Posts the owned purchases to the live data.
     *
     * @throws UnsupportedOperationException while no billing connection is there
     */
    public void isProductOwned(BillingProduct product, MutableLiveData<List<Purchase>> purchases) {
        throw new UnsupportedOperationException("The store is not initialised");
    }
}
