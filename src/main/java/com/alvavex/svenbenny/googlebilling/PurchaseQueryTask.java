/*
 * Reconciles the handler's owned-item sets with a list of purchases. It first copies the first
 * sku, the JSON and the signature of each purchase into subsBundle. Then, for both "inapp" and
 * "subs", it compares the owned set with the skus in the matching bundle. Owned skus that are
 * missing from the bundle are removed, and for "subs" only after a server delete succeeds. Their
 * data is then posted. Skus in the bundle that are not yet owned are added once FulfillmentService
 * verifies them. Finally both sets are saved if anything changed, and the listener is notified.
 */
package com.alvavex.svenbenny.googlebilling;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.alvavex.fulfillmentkit.util.SubscriptionDetails;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class PurchaseQueryTask implements Runnable {
    public final PurchaseLiveDataObserver observer;
    public final List purchases;

    @Override
    public final void run() {
        // Query Purchases
        ArrayList skuList = new ArrayList();
        ArrayList purchaseDataList = new ArrayList();
        ArrayList signatureList = new ArrayList();
        Iterator it = this.purchases.iterator();

        while (it.hasNext()) {
            Purchase purchase = (Purchase) it.next();
            // Only the first sku of each purchase is recorded. The three lists grow in step, so
            // index i refers to the same purchase in each one.
            skuList.add((purchase.getSkus()).get(0));
            purchaseDataList.add(purchase.getOriginalJson());
            signatureList.add((purchase.getSignature()));

            GoogleBillingHandler.PurchaseQuery billingHandler = this.observer.handler;
            Bundle bundle = billingHandler.subsBundle;
            // The same growing lists are put again on each pass, so after the loop the bundle
            // holds every purchase. If purchases is empty, the bundle keeps whatever lists it held
            // before.
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skuList);
            bundle = billingHandler.subsBundle;
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseDataList);
            bundle = billingHandler.subsBundle;
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatureList);

        }

        GoogleBillingHandler.logDebug("queryPurchases()");
        GoogleBillingHandler.logDebug("inapp: " + this.observer.handler.inAppBundle.toString());
        GoogleBillingHandler.logDebug("subs: " + this.observer.handler.subsBundle.toString());
        GoogleBillingHandler.logDebug("ownedItems: " + GoogleBillingHandler.getOwnedItems(this.observer.handler.billingHandler).toString());

        // Parse bundles and add them to the lists
        HashMap skusToPurchase = new HashMap();
        // This task reads inAppBundle but never writes to it, so the inapp pass works on whatever
        // lists that bundle already holds.
        skusToPurchase.put("inapp", this.observer.handler.inAppBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
        skusToPurchase.put("subs", this.observer.handler.subsBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
        HashMap purchaseDataToPurchase = new HashMap();
        purchaseDataToPurchase.put("inapp", this.observer.handler.inAppBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
        purchaseDataToPurchase.put("subs", this.observer.handler.subsBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
        HashMap signaturesToPurchase = new HashMap();
        signaturesToPurchase.put("inapp", this.observer.handler.inAppBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST"));
        signaturesToPurchase.put("subs", this.observer.handler.subsBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST"));

        // Loop through next item type
        Iterator it2 = skusToPurchase.keySet().iterator();

        while (it2.hasNext()) {
            String type = (String) it2.next();
            skuList = (ArrayList) skusToPurchase.get(type);
            purchaseDataList = (ArrayList) purchaseDataToPurchase.get(type);
            signatureList = (ArrayList) signaturesToPurchase.get(type);
            // A missing sku list counts as empty, so every owned sku of that type is treated as
            // invalid. Because size is then 0, the possibly null data and signature lists are
            // never indexed.
            if (skuList == null) {
                skuList = new ArrayList();
            }

            ArrayList deadSubs = new ArrayList();

            // getOwnedItems must map both "inapp" and "subs" to a set, because get(type) is
            // dereferenced directly.
            Iterator ownedSet = GoogleBillingHandler.getOwnedItems(this.observer.handler.billingHandler).get(type).iterator();

            while (ownedSet.hasNext()) {
                String sku = (String) ownedSet.next();
                // Example: owned subs {a, b} with bundle skus [b, c]. Here a is invalid and is
                // dropped once its server delete succeeds, c is verified in the loop below and
                // added, and b is left as it is.
                if (!skuList.contains(sku)) {
                    boolean success = true;
                    // Inapp skus skip the server delete, so success stays true and they are always
                    // removed.
                    if (type.equals("subs")) {
                        success = FulfillmentService.Companion.getService().deleteGoogleSubscriptionPurchase(sku);
                    }
                    GoogleBillingHandler.logDebug("found invalid sku: '" + sku + "' type: " + type);
                    if (success) {
                        // Skus are collected first and removed after the loop, because removing
                        // from the set being iterated would throw ConcurrentModificationException
                        // for the standard java.util sets.
                        deadSubs.add(sku);

                        // This posts for inapp skus as well. On success the callback removes the
                        // stored subscription data for this sku.
                        FulfillmentService.Companion.getService().postSubscriptionData(SubscriptionDetails.INSTANCE
                                .subsDataRequestBody(SubscriptionDetails.INSTANCE
                                        .postData(sku)), new SubscriptionPostCallback(sku));
                    }
                }
            }

            if (!deadSubs.isEmpty()) {
                // remove invalid skus from the owned items
                GoogleBillingHandler.getOwnedItems(this.observer.handler.billingHandler).get(type).removeAll(deadSubs);
                // Nothing in this task resets the flag. Once it is true, the preferences are
                // rewritten and the listener receives true.
                this.observer.handler.billingHandler.changed = true;
            }

            // The loop indexes all three lists with the same i, so the data and signature lists
            // must be at least as long as skuList.
            final int size = skuList.size();

            for (int i = 0; i < size; ++i) {
                String sku = (String) skuList.get(i);
                String purchaseData = (String) purchaseDataList.get(i);
                String signature = (String) signatureList.get(i);
                // Skus that are already owned skip verification. Changed becomes true even when
                // the verification below fails.
                if (!GoogleBillingHandler.getOwnedItems(this.observer.handler.billingHandler).get(type).contains(sku)) {
                    this.observer.handler.billingHandler.changed = true;

                    //verify it
                    FulfillmentService service = FulfillmentService.Companion.getService();
                    boolean verified = false;
                    // Without a service the purchase counts as unverified and its sku is not
                    // added.
                    if (service != null) {
                        verified = service.verifyGooglePurchase(GoogleBillingHandler.toSkuType(type), purchaseData, signature);
                    }
                    if (verified) {
                        GoogleBillingHandler.getOwnedItems(this.observer.handler.billingHandler).get(type).add(sku);
                    } else {
                        GoogleBillingHandler.logDebug("Failed to verify purchase(" + sku + ")");
                    }

                }
            }
        }

        // Both owned sets are written through one editor, and apply saves them in the background
        // without blocking this thread.
        if (this.observer.handler.billingHandler.changed && GoogleBillingHandler.getContext(this.observer.handler.billingHandler) != null) {
            GoogleBillingHandler.getContext(this.observer.handler.billingHandler).getSharedPreferences("owned_items", 0).edit().putStringSet("owned_skus_inapp", GoogleBillingHandler.getOwnedItems(this.observer.handler.billingHandler).get("inapp")).putStringSet("owned_skus_subs", GoogleBillingHandler.getOwnedItems(this.observer.handler.billingHandler).get("subs")).apply();
        }

        // The listener is called whether or not anything changed; the boolean tells it which case
        // happened.
        if (GoogleBillingHandler.getListener(this.observer.handler.billingHandler) != null) {
            GoogleBillingHandler.getListener(this.observer.handler.billingHandler).onUpdatePurchaseResponse(GoogleBillingHandler.createResult(0), this.observer.handler.billingHandler.changed);
        }
    }

    public PurchaseQueryTask(PurchaseLiveDataObserver observer, List purchases) {
        this.observer = observer;
        this.purchases = purchases;
    }
}
