/*
 * Sells and restores Play Store products for the billing manager. init loads the owned skus from
 * preferences, then starts and binds GoogleBillingService; once the binding arrives, that
 * service's BillingClient is connected and the result is reported through onInitialized. Product
 * details, purchases and restores are all asked of that client asynchronously, so every such call
 * needs the connection to have come first. A purchase takes two steps: purchaseItem remembers the
 * product and launches the store flow, and handlePurchaseDataResponse has the backend verify the
 * store's answer before adding the skus to the owned items.
 */
package com.alvavex.svenbenny.googlebilling;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.alvavex.fulfillmentkit.util.SubscriptionDetails;
import com.alvavex.svenbenny.billingmanager.BillingProduct;
import com.alvavex.svenbenny.billingmanager.IBillingHandler;
import com.alvavex.svenbenny.billingmanager.IBillingHandlerListener;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.billing.PurchaseAckListener;

/**
 * Google Play implementation of the {@link IBillingHandler}. The BillingClient belongs to
 * {@link GoogleBillingService}, which this handler starts and binds. A purchase counts as owned
 * only once the backend verified it; the owned skus are kept by sku type in the preferences
 * "owned_items".
 */
public class GoogleBillingHandler implements IBillingHandler {
    private static final String LOG_TAG = "GoogleBillingHandler";
    /**
     * Public and static, so one switch turns logging on for every handler.
     */
    public static boolean DEBUG = false;

    private static final String OWNED_ITEMS = "owned_items";

    private Context mContext;
    private IBillingHandlerListener mListener;
    private BillingClient mBillingClient;
    /**
     * Keyed by "inapp" and "subs"; filled in init and then only grown by verified purchases.
     */
    private final Map<String, Set<String>> mOwnedItems = new HashMap<>();
    /** The product of the purchase flow in progress, null when none is. */
    private BillingProduct mPurchaseProduct;

    /** Set by a purchase query when it changed the owned items. */
    public boolean changed;

    /**
     * The purchases of one query in the bundle form of the in-app billing API: per sku type the
     * lists "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST" and "INAPP_DATA_SIGNATURE_LIST".
     */
    public static final class PurchaseQuery {
        /**
         * updatePurchases fills this with the three lists of the in-app query; entry i of each
         * list belongs to the same purchase.
         */
        public final Bundle inAppBundle = new Bundle();
        public final Bundle subsBundle = new Bundle();
        public final GoogleBillingHandler billingHandler;

        public PurchaseQuery(GoogleBillingHandler billingHandler) {
            this.billingHandler = billingHandler;
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The service is handed this handler, and the handler takes the service's
            // BillingClient; every later query goes through that client, so none can run before
            // this point.
            GoogleBillingService service = ((GoogleBillingService.GoogleBillingBinder) binder).getService(GoogleBillingHandler.this);
            mBillingClient = service.getBillingClient();
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    logDebug("Billing setup finished: " + billingResult.getResponseCode());
                    // init stores the listener before binding, so it is set by the time this
                    // callback runs; the setup result is reduced to 0 or 1.
                    mListener.onInitialized(createResult(billingResult.getResponseCode()));
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A lost connection is only logged; the client is not reconnected here.
                    logDebug("Billing service disconnected");
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logDebug("GoogleBillingService disconnected");
        }
    };

    public static void logDebug(String message) {
        if (DEBUG) {
            Log.d(LOG_TAG, message);
        }
    }

    /**
     * Maps a Play Billing response code to the billing manager's: 0 success, 1 failure.
     */
    public static int createResult(int billingResponseCode) {
        // For example, OK gives 0, while ITEM_UNAVAILABLE and USER_CANCELED both give 1.
        return billingResponseCode == BillingClient.BillingResponseCode.OK ? 0 : 1;
    }

    /**
     * The Play sku type of an owned-items key: "subs" for subscriptions, "inapp" for anything else.
     */
    public static String toSkuType(String type) {
        // "subs" stays "subs"; "inapp", null and any other string become "inapp".
        return BillingClient.SkuType.SUBS.equals(type) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
    }

    private static String skuTypeOf(BillingProduct product) {
        // Any product not typed as a subscription is queried, bought and stored as an in-app
        // product.
        return product.getType() == BillingProduct.BILLING_TYPE_SUBSCRIPTION ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
    }

    public static Map<String, Set<String>> getOwnedItems(GoogleBillingHandler handler) {
        // Returns the handler's own map, not a copy, so anything a caller adds changes the answers
        // of isProductOwned and what handlePurchaseDataResponse persists.
        return handler.mOwnedItems;
    }

    public static Context getContext(GoogleBillingHandler handler) {
        return handler.mContext;
    }

    public static IBillingHandlerListener getListener(GoogleBillingHandler handler) {
        return handler.mListener;
    }

    /**
     * Queries the store's purchases of a sku type and posts them to the live data; a failed query
     * posts nothing and is answered as a failed update.
     */
    public static void fetchPurchases(GoogleBillingHandler handler, String skuType, MutableLiveData liveData) {
        // Needs a connected client, since mBillingClient is null until the GoogleBillingService
        // binding has arrived; postValue hands the list to the observers on the main thread.
        handler.mBillingClient.queryPurchasesAsync(skuType, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                liveData.postValue(purchases);
            } else {
                logDebug("Unable to query " + skuType + " purchases: " + billingResult.getResponseCode());
                handler.mListener.onUpdatePurchaseResponse(createResult(billingResult.getResponseCode()), false);
            }
        });
    }

    public static void onPurchaseAcknowledged(BillingResult billingResult) {
        logDebug("Purchase acknowledged: " + billingResult.getResponseCode());
    }

    @Override
    public void init(Context context, String publicKey, IBillingHandlerListener listener) {
        // The application context is kept so that the service binding does not depend on the
        // activity that called init.
        mContext = context.getApplicationContext();
        mListener = listener;
        SharedPreferences prefs = mContext.getSharedPreferences(OWNED_ITEMS, Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be changed, so each type gets a copy that
        // purchases can grow.
        mOwnedItems.put(BillingClient.SkuType.INAPP, new HashSet<>(prefs.getStringSet("owned_skus_inapp", new HashSet<>())));
        mOwnedItems.put(BillingClient.SkuType.SUBS, new HashSet<>(prefs.getStringSet("owned_skus_subs", new HashSet<>())));
        // Lapsed subscriptions post their stored details.
        SubscriptionDetails.INSTANCE.init(mContext);
        Intent intent = new Intent(mContext, GoogleBillingService.class);
        // Started as a foreground service and also bound; notifyApplicationDestroy both unbinds it
        // and stops it.
        ContextCompat.startForegroundService(mContext, intent);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void getProductDetails(Collection<BillingProduct> products) {
        List<String> inAppSkus = new ArrayList<>();
        List<String> subsSkus = new ArrayList<>();
        // The products are split by sku type, since one SkuDetails query covers only one type.
        for (BillingProduct product : products) {
            if (skuTypeOf(product).equals(BillingClient.SkuType.SUBS)) {
                subsSkus.add(product.getSku());
            } else {
                inAppSkus.add(product.getSku());
            }
        }
        // The found list is passed along the whole chain of queries and collects the details of
        // both types.
        querySkuDetails(inAppSkus, subsSkus, new ArrayList<>());
    }

    /**
     * Asks the store for the in-app skus, then the subscriptions, and answers once with all.
     */
    private void querySkuDetails(List<String> inAppSkus, List<String> subsSkus, List<BillingProduct> found) {
        // A worked order, with two in-app skus and one subscription: the first call asks for the
        // two in-app skus. Its callback calls again with no in-app skus and the one subscription,
        // whose callback calls once more with both lists empty, and that call answers OK with all
        // three products.
        boolean inApp = !inAppSkus.isEmpty();
        if (!inApp && subsSkus.isEmpty()) {
            // This is also the answer to an empty product collection: success, with no products.
            mListener.onProductDetailsResponse(createResult(BillingClient.BillingResponseCode.OK), found);
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(inApp ? inAppSkus : subsSkus)
                .setType(inApp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS)
                .build();
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // A failed step answers with a null product list and ends the chain, and any
                // details already found are dropped.
                mListener.onProductDetailsResponse(createResult(billingResult.getResponseCode()), null);
                return;
            }
            // A null list counts as no details for that type; only the skus the store returned
            // become products.
            if (skuDetailsList != null) {
                for (SkuDetails details : skuDetailsList) {
                    BillingProduct product = new BillingProduct(details.getSku(),
                            BillingProduct.getBillingTypeFromString(details.getType()), details.getPrice());
                    product.setPriceAmountMicros(String.valueOf(details.getPriceAmountMicros()));
                    product.setPriceCurrencyCode(details.getPriceCurrencyCode());
                    product.setSubscriptionPeriod(details.getSubscriptionPeriod());
                    found.add(product);
                }
            }
            // The in-app step passes the subscriptions on, and the subscription step passes
            // nothing on, so the next call answers.
            querySkuDetails(Collections.emptyList(), inApp ? subsSkus : Collections.emptyList(), found);
        });
    }

    @Override
    public boolean isProductOwned(BillingProduct product) {
        Set<String> owned = mOwnedItems.get(skuTypeOf(product));
        // Before init fills the map, nothing counts as owned.
        return owned != null && owned.contains(product.getSku());
    }

    /**
     * Posts the store's purchases of the product's sku type to the observer; answers from the
     * owned items.
     */
    @Override
    public boolean isProductOwned(BillingProduct product, MutableLiveData<List<Purchase>> observer) {
        // The store's answer arrives later on the observer; the value returned here is the stored
        // one and is not updated by this query.
        fetchPurchases(this, skuTypeOf(product), observer);
        return isProductOwned(product);
    }

    @Override
    public void notifyApplicationDestroy() {
        // Nothing was bound or started if init has not run.
        if (mContext != null) {
            mContext.unbindService(mConnection);
            mContext.stopService(new Intent(mContext, GoogleBillingService.class));
        }
    }

    /**
     * Play Billing reports purchases through {@link #handlePurchaseDataResponse}, not through
     * activity results.
     */
    @Override
    public void handlePurchaseResponse(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Looks up the product's store details and starts the store's purchase flow; the outcome comes
     * to {@link #handlePurchaseDataResponse}.
     */
    @Override
    public void purchaseItem(Activity activity, BillingProduct product, String sku) {
        // Stored before anything else, since handlePurchaseDataResponse ignores store answers
        // while no product is in progress.
        mPurchaseProduct = product;
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(product.getSku()))
                .setType(skuTypeOf(product))
                .build();
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    // A sku the store returns no details for is reported like any store failure:
                    // the listener gets 1.
                    responseCode = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
                } else {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                    // Once the flow launches, nothing is reported here; the store's answer
                    // completes the purchase through handlePurchaseDataResponse.
                    responseCode = mBillingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                }
            }
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                completePurchase(createResult(responseCode));
            }
        });
    }

    private void completePurchase(int responseCode) {
        BillingProduct product = mPurchaseProduct;
        // Cleared before the listener runs, so a purchase that the listener starts keeps its own
        // product.
        mPurchaseProduct = null;
        mListener.onPurchaseComplete(responseCode, product);
    }

    /**
     * The store's answer to the purchase flow. The purchases count once the backend verified them
     * (code 3 when it verified none); they are then acknowledged to the store.
     */
    public void handlePurchaseDataResponse(BillingResult billingResult, List<Purchase> purchases) {
        // Only a flow started by purchaseItem is completed; any later store update, including a
        // second answer to the same flow, is dropped.
        if (mPurchaseProduct == null) {
            logDebug("Purchase update without a purchase in progress");
            return;
        }
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            completePurchase(createResult(billingResult.getResponseCode()));
            return;
        }
        // Every purchase in the answer is stored under the type of the product being bought.
        String skuType = skuTypeOf(mPurchaseProduct);
        // The backend is asked on a thread of its own: the request blocks.
        new Thread(() -> {
            boolean verified = false;
            // Without a running FulfillmentService nothing can be verified, and the purchase ends
            // with code 3.
            FulfillmentService service = FulfillmentService.Companion.getService();
            if (purchases != null && service != null) {
                for (Purchase purchase : purchases) {
                    if (!service.verifyGooglePurchase(skuType, purchase.getOriginalJson(), purchase.getSignature())) {
                        logDebug("Failed to verify purchase(" + purchase.getSkus() + ")");
                        // One failed purchase does not stop the others: with two purchases of
                        // which one verifies, the result is still success.
                        continue;
                    }
                    verified = true;
                    mOwnedItems.get(skuType).addAll(purchase.getSkus());
                    // Only verified purchases that are not yet acknowledged are acknowledged, with
                    // the result going to PurchaseAckListener.
                    if (!purchase.isAcknowledged()) {
                        mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build(), PurchaseAckListener.INSTANCE);
                    }
                }
            }
            if (verified) {
                // Both types are written again, so the preferences match the whole map; nothing is
                // written when no purchase verified.
                mContext.getSharedPreferences(OWNED_ITEMS, Context.MODE_PRIVATE).edit()
                        .putStringSet("owned_skus_inapp", mOwnedItems.get(BillingClient.SkuType.INAPP))
                        .putStringSet("owned_skus_subs", mOwnedItems.get(BillingClient.SkuType.SUBS)).apply();
            }
            // The listener is called on this thread, not the main thread: 0 when any purchase
            // verified, otherwise 3.
            completePurchase(verified ? createResult(BillingClient.BillingResponseCode.OK) : 3);
        }).start();
    }

    /**
     * Restores: the store's in-app purchases, then its subscriptions, go through a
     * {@link PurchaseQueryTask}, which answers the listener.
     */
    @Override
    public void updatePurchases(FragmentActivity activity) {
        // Reset at the start of each restore, so it reports on this restore alone.
        changed = false;
        PurchaseQuery query = new PurchaseQuery(this);
        MutableLiveData<List<Purchase>> liveData = new MutableLiveData<>();
        // LiveData.observe must be called on the main thread, so updatePurchases must be called
        // there too; the observer is tied to the activity's lifecycle.
        liveData.observe(activity, new PurchaseLiveDataObserver(query));
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // A failed in-app query ends the restore: nothing reaches the live data, and the
                // listener hears of a failed update with no changes.
                mListener.onUpdatePurchaseResponse(createResult(billingResult.getResponseCode()), false);
                return;
            }
            ArrayList<String> skuList = new ArrayList<>();
            ArrayList<String> purchaseDataList = new ArrayList<>();
            ArrayList<String> signatureList = new ArrayList<>();
            for (Purchase purchase : purchases) {
                // Each purchase adds only its first sku, so entry i of the three lists belongs to
                // the same purchase.
                skuList.add(purchase.getSkus().get(0));
                purchaseDataList.add(purchase.getOriginalJson());
                signatureList.add(purchase.getSignature());
            }
            query.inAppBundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skuList);
            query.inAppBundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseDataList);
            query.inAppBundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatureList);
            // The subscription part runs on a new thread and is given the query, now holding the
            // in-app lists, along with the live data that the observer watches.
            new Thread(new SubsLiveDataUpdater(query, liveData)).start();
        });
    }

    /**
     * Restoring needs an activity on Google Play; see {@link #updatePurchases(FragmentActivity)}.
     */
    @Override
    public void updatePurchases() {
    }
}
