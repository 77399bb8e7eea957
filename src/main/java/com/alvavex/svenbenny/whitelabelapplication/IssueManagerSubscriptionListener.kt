/*
 * Removes subscriptions that the store no longer reports as owned. Results are processed on the
 * manager's executor, and for each subscription the store is asked whether the product is owned.
 * An observer on the manager's shared LiveData handles the answer. When a SKU is missing, a
 * background thread deletes the purchase on the service, drops the SKU from the owned_items
 * preferences and posts subscription data. Afterwards the library is requested again if updateLib
 * is set; otherwise the restore dialog is dismissed.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.Activity
import androidx.lifecycle.Observer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.alvavex.svenbenny.billingmanager.BillingProduct
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription
import com.alvavex.fulfillmentkit.util.SubscriptionDetails
import java.util.HashSet

class IssueManagerSubscriptionListener(private val issueManager: IssueManager) :
    Listeners.SubscriptionRequestListener {

    override fun onRequestSuccess(resultList: List<ServicePlusSubscription>) {
        // Moves processing off the calling thread onto the manager's executor.
        issueManager.mExecutor.execute {
            processSubscriptionResults(
                issueManager,
                resultList
            )
        }
    }

    override fun onRequestFail() {
        // On failure the restore dialog is closed and nothing is retried.
        issueManager.dismissRestoreSubscriptionDialog()
        LogUtils.e(IssueManager.LOG_TAG, "Unable to verify owned subscriptions.")
    }

    companion object {

        fun processSubscriptionResults(manager: IssueManager, resultList: List<ServicePlusSubscription>) {
            // With no bound service or an empty result there is nothing to check, so the restore
            // dialog is closed and the method returns.
            if (!manager.isFulfillmentServiceBound) {
                manager.dismissRestoreSubscriptionDialog()
                return
            }

            if (resultList.isEmpty()) {
                manager.dismissRestoreSubscriptionDialog()
                return
            }

            // Set from the deletion thread when a purchase is removed, and read at the end to
            // decide between a library request and closing the dialog.
            var updateLib = false

            for (subscription in resultList) {
                // The SKU comes from the subscription's identifier for the current store, so it
                // can match what the store reports as owned.
                val product = BillingProduct(
                    subscription.getProductIdentifier(
                        StoreManager.getInstance()!!.storeIdentifier
                    ), 1
                )

                try {
                    // LiveData.observe must be called on the main thread, hence runOnUiThread;
                    // nothing is registered when the manager has no activity. A new observer is
                    // added per subscription on the same LiveData, so each one sees every posted
                    // purchase list.
                    manager.mActivity?.runOnUiThread {
                        manager.mutableLiveData.observe(manager.mActivity!!, Observer<List<Purchase>> { value ->
                            val itemSkuList = ArrayList<String>()
                            val purchaseDataList = ArrayList<String>()
                            val signature = ArrayList<String>()
                            for (purchase in value) {
                                itemSkuList.add(purchase.skus[0])
                                purchaseDataList.add(purchase.originalJson)
                                signature.add(purchase.getSignature())
                            }
                            // Only a subscription that is no longer among the owned purchases is removed
                            if (!(itemSkuList.size == 0 || !itemSkuList.contains(product.sku)
                                )) {
                                // Example: with owned SKUs [a, b] and product.sku b the observer
                                // stops here; with c, or with no purchases at all, deletion
                                // proceeds.
                                return@Observer
                            }
                            Thread {
                                // If the service cannot delete the purchase, no preferences or
                                // data are touched for this SKU.
                                if (!manager.mFulfillmentBinder!!.service.deleteGoogleSubscriptionPurchase(
                                        product.sku
                                    )
                                ) {
                                    LogUtils.w(IssueManager.LOG_TAG, "Unable to remove invalid google subscription.")
                                    return@Thread
                                }

                                updateLib = true
                                if (manager.mContext != null) {
                                    // In-app products are tracked under owned_skus_inapp and all
                                    // other types under owned_skus_subs.
                                    val preferencesKey = if (BillingProduct.getBillingTypeFromString(
                                            BillingClient.SkuType.INAPP
                                        ) == product.type
                                    ) "owned_skus_inapp" else "owned_skus_subs"
                                    val prefs = manager.mContext!!.getSharedPreferences(
                                        "owned_items",
                                        Activity.MODE_PRIVATE
                                    )
                                    val ownedSkus = prefs.getStringSet(
                                        preferencesKey,
                                        HashSet<String>()
                                    )
                                    // The SKU is dropped from the stored owned set, and the set is
                                    // saved back with apply, which writes asynchronously.
                                    ownedSkus?.remove(product.sku)
                                    prefs.edit().putStringSet(preferencesKey, ownedSkus).apply()
                                }
                                // Posts subscription data for the SKU on another thread; the local
                                // SubscriptionDetails entry is removed only on success, and a
                                // failure leaves it in place.
                                Thread {
                                    manager.mFulfillmentBinder!!.service.postSubscriptionData(
                                        SubscriptionDetails.subsDataRequestBody(
                                            SubscriptionDetails.postData(
                                                product.sku
                                            )
                                        ),
                                        object :
                                            Listeners.PostSubscriptionDataListener {
                                            override fun onSuccess() {
                                                SubscriptionDetails.removeData(product.sku)
                                                LogUtils.d(
                                                    IssueManager.LOG_TAG,
                                                    "Data posted successfully"
                                                )
                                            }

                                            override fun onFail() {

                                            }

                                        })
                                }.start()
                            }.start()
                        })
                    }
                    // Starts the ownership check, whose answer reaches the observers through
                    // mutableLiveData.
                    StoreManager.getInstance()!!.isProductOwned(
                        product,
                        manager.mutableLiveData
                    )

                } catch (e: UnsupportedOperationException) {
                    // Only UnsupportedOperationException is caught, and the loop moves on to the
                    // next subscription.
                    LogUtils.e(IssueManager.LOG_TAG, "Unable to check if product is owned", e)
                }

            }

            if (updateLib) {
                // With OAuth or OpenID enabled and a known user role, the library is requested for
                // that role; every other case uses the plain library request.
                if (manager.mContext != null && (manager.mContext!!.getResources().getBoolean(R.bool.app_enable_oauth) || manager.mContext!!.getResources().getBoolean(
                        R.bool.app_enable_open_id
                    ))
                ) {
                    if (ManageOAuth.getInstance(manager.mContext).oAuthUserRole() != null) {
                        manager.mFulfillmentBinder!!.service.requestLibraryRole(
                            manager.mRequestLibraryListener,
                            ManageOAuth.getInstance(manager.mContext).oAuthUserRole(), null, null
                        )
                    } else {
                        manager.mFulfillmentBinder!!.service.requestLibrary(
                            manager.mRequestLibraryListener,
                            false
                        )
                    }
                } else {
                    manager.mFulfillmentBinder!!.service.requestLibrary(
                        manager.mRequestLibraryListener,
                        false
                    )
                }
            } else {
                // When no purchase was deleted, the restore dialog is closed here instead.
                manager.dismissRestoreSubscriptionDialog()
            }
        }
    }
}
