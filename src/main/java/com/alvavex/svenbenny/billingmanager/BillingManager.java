/*
 * Routes every billing call through one store handler, Amazon or Google, chosen by init, and turns
 * the handler's callbacks back into per-request listeners. All state is static and shared by the
 * INSTANCE singleton. A request type counts as busy while its listener field is non-null, and the
 * matching callback clears that field. Product details go through a SKU-keyed cache, and extra
 * detail requests wait in a FIFO queue. Calls only work after onInitialized has reported
 * RESPONSE_OK.
 */
package com.alvavex.svenbenny.billingmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.Purchase;
import com.alvavex.svenbenny.amazon.AmazonBillingHandler;
import com.alvavex.svenbenny.billing.events.BillingManagerInitCompleteEvent;
import com.alvavex.svenbenny.googlebilling.GoogleBillingHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class BillingManager implements IBillingHandlerListener {
    private static final String LOG_TAG = "BillingManager";
    private static boolean DEBUG = false;
    public static final BillingManager INSTANCE = new BillingManager();

    /**
     * Stays null until init picks a store, and is null again after onDestroy. A non-null handler
     * makes later init calls return early.
     */
    private static IBillingHandler sBillingHandler;
    public static final int NONE = 0;
    public static final int AMAZON = 1;
    public static final int GOOGLE = 2;

    /**
     * Non-null while a details request is waiting on the handler, and cleared in
     * onProductDetailsResponse.
     */
    private static BillingDetailsListener sBillingDetailsListener;
    public interface BillingDetailsListener {
        void onBillingDetailsResponse(int responseCode, Collection<BillingProduct> products);
    }

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_FAIL = 1000;
    public static final int RESPONSE_PURCHASE_IN_PROGRESS = 1001;

    private static PurchaseListener sPurchaseListener;
    public interface PurchaseListener {
        void onPurchaseResponse(int responseCode, BillingProduct product);
    }

    private static UpdateListener sUpdateListener;
    public interface UpdateListener {
        void onUpdateResponse(int responseCode, boolean hasChanges);
    }

    /**
     * Set only by onInitialized, and true only when the handler reported RESPONSE_OK.
     */
    private static boolean isInitialized = false;

    /**
     * Keyed by SKU and filled only from RESPONSE_OK detail responses. A later response for the
     * same SKU replaces the entry.
     */
    private Map<String, BillingProduct> mProductDetailCache = new HashMap<>();
    /**
     * Requests that arrived while one was in flight. onProductDetailsResponse drains them one per
     * response, oldest first.
     */
    private Queue<ProductDetailsRequest> mProductDetailsQueue = new ArrayDeque<ProductDetailsRequest>();

    public final class ProductDetailsRequest {
        public Collection<BillingProduct> products;
        public BillingDetailsListener detailsListener;

        public ProductDetailsRequest(Collection<BillingProduct> products, BillingDetailsListener listener) {
            this.products = products;
            this.detailsListener = listener;
        }
    }

    private BillingManager() {
        // noop
    }

    private static void logDebug(String tag, String message) {
        if (BillingManager.DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void setDebug(boolean debug) {
        BillingManager.DEBUG = debug;
        if (BillingManager.isInitialized && GoogleBillingHandler.class.isInstance(BillingManager.sBillingHandler)) {
            GoogleBillingHandler.DEBUG = debug;
        }
    }

    /**
     * Returns false without calling the listener when not initialized. Otherwise it returns true,
     * either after running the request now or after queueing it. Running it now can call the
     * listener at once from the cache.
     */
    public boolean enqueueGetProductDetails(Collection<BillingProduct> products, BillingDetailsListener listener) {
        if (BillingManager.isInitialized) {
            if (BillingManager.sBillingDetailsListener == null) {
                getBillingDetails(products, listener);
            }
            else {
                logDebug(BillingManager.LOG_TAG, "Adding product details call to queue");
                return mProductDetailsQueue.add(new ProductDetailsRequest(products, listener));
            }

            return true;
        }

        return false;
    }

    /**
     * Queries the billing details asynchronously.
     *
     * @param products      Products that should be queried for details
     * @param detailsListener Listener to notify with success or failure
     */
    public void getBillingDetails(Collection<BillingProduct> products,
                                  BillingDetailsListener detailsListener) {

        if (BillingManager.isInitialized) {
            if (BillingManager.sBillingDetailsListener != null) {
                logDebug(BillingManager.LOG_TAG, "Already getting billing details, respond busy");
                // The value 2 is the busy reply here. The listener gets back the same products it
                // asked for.
                detailsListener.onBillingDetailsResponse(2, products);
                return;
            }

            ArrayList<BillingProduct> cacheHits = new ArrayList<>();
            // Starts as a copy of every product, and cache hits are removed from it.
            // BillingProduct does not override equals, so remove drops the same instance.
            ArrayList<BillingProduct> unresolvedProducts = new ArrayList<>(products);

            for (BillingProduct product : products) {
                if (mProductDetailCache.containsKey(product.getSku())) {
                    cacheHits.add(mProductDetailCache.get(product.getSku()));
                    unresolvedProducts.remove(product);
                }
            }

            // The listener can be called twice per request. For example, with 3 products of which
            // 2 are cached, it first gets the 2 cached products with RESPONSE_OK, and later gets
            // the handler's answer for the third.
            if (!cacheHits.isEmpty()) {
                logDebug(BillingManager.LOG_TAG, "Found objects in cache " + cacheHits.size() + "/" + products.size());
                detailsListener.onBillingDetailsResponse(RESPONSE_OK, cacheHits);
            }

            // When every product is cached, no listener is stored and the handler is not called.
            if (!unresolvedProducts.isEmpty()) {
                logDebug(BillingManager.LOG_TAG, "Requesting details from handler " + unresolvedProducts.size() + "/" + products.size());
                // The listener is stored before the handler call, so a callback that arrives
                // during the call still finds it.
                BillingManager.sBillingDetailsListener = detailsListener;
                sBillingHandler.getProductDetails(unresolvedProducts);
            }
        }
    }

    /**
     * Handles data from the Intent onActivityResult method.
     *
     * @param requestCode the original request code we provided
     * @param resultCode the result code returned
     * @param data the intent that was returned
     */
    public void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (BillingManager.isInitialized) {
            sBillingHandler.handlePurchaseResponse(requestCode, resultCode, data);
        }
    }

    /**
     * NONE leaves the handler null and marks the manager not initialized. An unknown store value
     * does nothing. The handler gets a null public key and this manager as its listener, and
     * readiness arrives later through onInitialized.
     */
    public void init(final int store, final Context context) {
        if (BillingManager.sBillingHandler != null) {
            return;
        }

        if (store == NONE) {
            BillingManager.isInitialized = false;
        }
        else if (store == AMAZON) {
            BillingManager.sBillingHandler = new AmazonBillingHandler();
        }
        else if (store == GOOGLE) {
            // The debug flag is copied before the handler is built, so the handler starts with the
            // current setting.
            GoogleBillingHandler.DEBUG = BillingManager.DEBUG;
            BillingManager.sBillingHandler = new GoogleBillingHandler();
        }

        if (BillingManager.sBillingHandler != null) {
            BillingManager.sBillingHandler.init(context, null, this);
        }
    }

    /**
     * Checks if a product is owned by the user
     * @param product Product to check for ownership
     * @param observer Receives an empty list when the manager is not initialized
     * @return The handler's result, or false if the manager is not initialized
     */
    public boolean isProductOwned(BillingProduct product, MutableLiveData<List<Purchase>> observer) throws UnsupportedOperationException {
        if (BillingManager.isInitialized) {
            return sBillingHandler.isProductOwned(product, observer);
        }
        else {
            // Posts an empty list so the observer still gets a value when there is no handler to
            // ask.
            observer.postValue(new ArrayList<>());
        }

        return false;
    }

    public void onDestroy() {
        if (BillingManager.sBillingHandler != null) {
            BillingManager.sBillingHandler.notifyApplicationDestroy();
            BillingManager.sBillingHandler = null;
        }
    }

    @Override
    public void onInitialized(int responseCode) {
        // A failed init callback also resets the flag to false.
        BillingManager.isInitialized = responseCode == RESPONSE_OK;
        BillingManagerInitCompleteEvent event = new BillingManagerInitCompleteEvent();
        event.mResponscode = responseCode;
        // The event is posted on failure as well. Subscribers check mResponscode.
        EventBus.getDefault().post(event);
    }

    @Override
    public void onProductDetailsResponse(int responseCode, Collection<BillingProduct> products) {
        if (BillingManager.sBillingDetailsListener != null) {
            BillingManager.sBillingDetailsListener.onBillingDetailsResponse(responseCode, products);
            // The listener must be cleared before the queued request runs, or getBillingDetails
            // would reply busy. That request runs before this response's products are cached
            // below, so it cannot get cache hits from them.
            BillingManager.sBillingDetailsListener = null;

            // Process the next request in the queue
            ProductDetailsRequest nextRequest = mProductDetailsQueue.poll();
            if (nextRequest != null) {
                logDebug(BillingManager.LOG_TAG, "processing queue");
                getBillingDetails(nextRequest.products, nextRequest.detailsListener);
            }
        }

        logDebug(BillingManager.LOG_TAG, "Got product details responseCode: " + responseCode);

        // Results are cached even when no listener was waiting.
        if (responseCode == RESPONSE_OK) {
            if (products != null) {
                for (BillingProduct product : products) {
                    mProductDetailCache.put(product.getSku(), product);
                }
            }
        }
    }

    @Override
    public void onPurchaseComplete(int responseCode, BillingProduct product) {
        // Purchase and update listeners are one-shot: each is cleared after its first callback.
        if (BillingManager.sPurchaseListener != null) {
            BillingManager.sPurchaseListener.onPurchaseResponse(responseCode, product);
            BillingManager.sPurchaseListener = null;
        }
    }

    @Override
    public void onUpdatePurchaseResponse(int responseCode, boolean hasChanges) {
        if (BillingManager.sUpdateListener != null) {
            BillingManager.sUpdateListener.onUpdateResponse(responseCode, hasChanges);
            BillingManager.sUpdateListener = null;
        }
    }

    /**
     * A second purchase while one is pending gets RESPONSE_PURCHASE_IN_PROGRESS, and the pending
     * listener stays in place. The handler receives the product with a null SKU argument.
     */
    public void purchase(Activity activity, BillingProduct product, PurchaseListener listener) {
        if (BillingManager.sPurchaseListener != null) {
            listener.onPurchaseResponse(RESPONSE_PURCHASE_IN_PROGRESS, product);
            return;
        }

        BillingManager.sPurchaseListener = listener;
        sBillingHandler.purchaseItem(activity, product, null);
    }

    /**
     * When not initialized, the listener is never called. A busy call gets code 2 with hasChanges
     * false.
     */
    public void updatePurchases(UpdateListener listener, FragmentActivity activity) {
        if (BillingManager.isInitialized) {
            if (BillingManager.sUpdateListener != null) {
                listener.onUpdateResponse(2, false);
                return;
            }

            BillingManager.sUpdateListener = listener;
            sBillingHandler.updatePurchases(activity);
        }
    }

    public boolean isInitialized() {
        return BillingManager.isInitialized;
    }
}
