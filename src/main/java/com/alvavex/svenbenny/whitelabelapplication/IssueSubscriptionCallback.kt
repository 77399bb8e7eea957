/*
 * Takes the subscription list returned by the backend and, on the manager's executor, adds each
 * subscription to the manager's product list as a ProductInfo. The cover image URL is built from
 * the app config template, and subscriptions that are already active are hidden from the grid. The
 * entries are then sent to the store for prices, which are applied only to type 1 items in the
 * list, and the list filter is reapplied. On failure the callback only logs, and the list is not
 * touched.
 */
package com.alvavex.svenbenny.whitelabelapplication

import androidx.collection.LongSparseArray
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.billingmanager.BillingProduct
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentHelper
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription

class IssueSubscriptionCallback (val manager: IssueManager) : Listeners.SubscriptionRequestListener {
    override fun onRequestFail() {
        LogUtils.e(IssueManager.LOG_TAG, "Unable to get subscriptions.")
    }

    override fun onRequestSuccess(resultList: List<ServicePlusSubscription>) {
        val executor = manager.mExecutor
        executor.execute {
            addSubscriptions(manager, resultList)
        }
    }

    private fun addSubscriptions(
        manager: IssueManager,
        subscriptions: List<ServicePlusSubscription>
    ) {
        // Nothing to do if the service is unbound, the context is gone or the app config is missing
        if (!manager.isFulfillmentServiceBound || manager.mContext == null || !manager.mFulfillmentBinder!!
                .service.isAppConfigReceived) {
            return
        }
        val productIdentifiers: MutableList<ProductInfo?> =
            ArrayList(subscriptions.size)
        val library = manager.mFulfillmentBinder!!
            .service
            .mLibrary

        if (library == null) {
            LogUtils.w(
                IssueManager.LOG_TAG,
                "Library is null when receiving subscriptions from backend"
            )
            return
        }

        // A null active list means that no subscription is hidden, because the check below
        // compares against true.
        val activeSubscriptionProducts: List<Long>? =
            library.getActiveSubscriptionProducts()
        val appConfig = manager.mFulfillmentBinder!!
            .service.mAppConfig
        // Both appConfig and its template are force-unwrapped, so a missing template throws on the
        // executor even though isAppConfigReceived passed.
        val imageTemplate = appConfig!!.subscription_image_url_template
        for (sub in subscriptions) {
            val productInfo =
                ProductInfo(manager.mContext)
            productInfo.addInfo(sub)
            productInfo.coverUrl =
                FulfillmentHelper.generateCoverImageUrl(imageTemplate!!, productInfo.id, false)

            // Check if the subscription has already been entitled to the user and hide it if so
            if (activeSubscriptionProducts?.contains(productInfo.id) == true) {
                productInfo.isDisplayInIssuesGridView = false
            }

            // When hideGoogleSubscriptions is true, subscriptions are neither listed nor priced,
            // and getBillingDetails receives an empty list.
            if (!manager.hideGoogleSubscriptions()) {
                manager.productList.put(productInfo)
                productIdentifiers.add(productInfo)
            }
        }
        val storeManager = StoreManager.getInstance()
        storeManager!!.getBillingDetails(
            productIdentifiers,
            object : StoreManager.OnGetBillingDetailsResultListener {
                override fun onGetBillingDetailsResult(
                    responseCode: Int,
                    product: LongSparseArray<BillingProduct?>?
                ) {
                    // The pull-to-refresh flag is cleared on every billing response, whether it
                    // succeeded or not.
                    if (AlvaVexActivity.PULLTOREFRESH_CALLED) {
                        AlvaVexActivity.PULLTOREFRESH_CALLED = false
                    }
                    if (responseCode == StoreManager.RESULT_SUCCESSFUL) {
                        if (product == null) {
                            return
                        }
                        if (product.size() == 0) {
                            return
                        }
                        for (productItem in manager.productList) {
                            // Only type 1 entries are priced here
                            if (productItem.type != 1) {
                                continue
                            }
                            // Indexing a LongSparseArray returns null for a missing key, so the
                            // null check here covers ids the store did not return.
                            val obj = product[productItem.id]
                            if (obj != null) {
                                productItem.addInfo(obj)
                            }
                        }
                    }
                }
            })
        // updateFilter runs right after the request is made, without waiting for the listener to
        // apply prices.
        manager.productList.updateFilter()
    }

}
