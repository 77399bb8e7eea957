/*
 * Takes the issue list returned by the backend and, on the manager's executor, turns each issue
 * into a ProductInfo. Each entry is marked as entitled or deleted, stored in the manager's product
 * list, and queued for a store price lookup. After that it reapplies the list filter, updates the
 * empty-list message, saves the issue directories to the login preferences, and may pass a stored
 * deep-link product id to WhiteLabelActivity. It then requests folders and closes the progress
 * dialogs. All of this changes fields of the shared IssueManager from the executor thread. View
 * updates such as the empty-list text, openInternalLink and closing the dialogs are posted back
 * with runOnUiThread. On failure the callback only logs and closes the dialogs.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.Dialog
import android.text.TextUtils
import android.view.View
import androidx.collection.LongSparseArray
import androidx.fragment.app.DialogFragment
import com.alvavex.svenbenny.billingmanager.BillingProduct
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue

class IssueRequestCallback(val manager: IssueManager) : Listeners.IssueRequestListener {
    /**
     * The product list is left untouched on failure, so whatever was loaded earlier stays on
     * screen.
     */
    override fun onRequestFail(dialog: Dialog?, progressDialog: DialogFragment?) {
        LogUtils.e(IssueManager.LOG_TAG, "Unable to get issues.")
        manager.mActivity?.runOnUiThread {
            dismissDialogAfterFailure(
                dialog,
                progressDialog
            )
        }
    }

    override fun onRequestSuccess(
        resultList: List<ServicePlusIssue>,
        dialog: Dialog?,
        progressDialog: DialogFragment?
    ) {
        val executor = manager.mExecutor
        // Everything below runs off the UI thread, so any view change has to be posted with
        // runOnUiThread.
        executor.execute {
            // Only the dialogs are dismissed if the service is unbound or the context is gone
            if (!manager.isFulfillmentServiceBound || manager.mContext == null) {
                manager.mActivity?.runOnUiThread { dismissDialogAfterFailure(dialog, progressDialog) }
                return@execute
            }
            // This assumes mFulfillmentBinder is non-null whenever isFulfillmentServiceBound is
            // true; otherwise the !! throws on the executor thread.
            val library = manager.mFulfillmentBinder!!
                .service
                .mLibrary

            if (library == null) {
                LogUtils.w(
                    IssueManager.LOG_TAG,
                    "Library is null when receiving issues from backend"
                )
                manager.mActivity?.runOnUiThread { dismissDialogAfterFailure(dialog, progressDialog) }
                return@execute
            }

            val deletedIssueIds = library.deleted_issue_ids
            val entitledIssues = library.entitlements
            val productIdentifiers: MutableList<ProductInfo?> =
                ArrayList(resultList.size)

            // A null list from the backend keeps the previous unpublishedIssueIds instead of
            // clearing them.
            val availableUnreleasedIssueIds = library.available_unreleased_issues
            if (availableUnreleasedIssueIds != null) {
                manager.unpublishedIssueIds = availableUnreleasedIssueIds
            }

            // The entitlement flag is set before the empty-identifier check below, so an entitled
            // issue that has no product identifier stays visible.
            for (issue in resultList) {
                val productInfo =
                    ProductInfo(manager.mContext)
                productInfo.addInfo(issue)

                // If the issue has been entitled to the user, set correct entitled flag here
                if (entitledIssues != null && entitledIssues.contains(productInfo.getId())) {
                    productInfo.setEntitled(true)
                }

                // Check if the issue needs to fix download state
                manager.fixDownloadState(productInfo)
                // Disable the issue if it has been set as deleted in backend
                if (deletedIssueIds  != null && deletedIssueIds.contains(productInfo.getId())) {
                    manager.disableIssues(productInfo)
                } else {
                    manager.productList.put(productInfo)
                }

                // TextUtils.isEmpty is true for both null and an empty string, so both cases take
                // the else branch.
                if (!TextUtils.isEmpty(productInfo.productIdentifier)) {
                    productIdentifiers.add(productInfo)
                } else {
                    // Hide ProductInfo items with empty productIdentifiers
                    // if the issue is not entitled to the user
                    if (!productInfo.isEntitled())
                        productInfo.setDisplayInIssuesGridView(false)
                }
            }
            val storeManager = StoreManager.getInstance()
            // Only entries that have a product identifier are sent; the results come back keyed by
            // the numeric product id.
            storeManager!!.getBillingDetails(
                productIdentifiers,
                object : StoreManager.OnGetBillingDetailsResultListener {
                    override fun onGetBillingDetailsResult(
                        responseCode: Int,
                        product: LongSparseArray<BillingProduct?>?
                    ) {
                        // A non-successful response, a null map or an empty map leaves every price
                        // as it was.
                        if (responseCode == StoreManager.RESULT_SUCCESSFUL) {
                            if (product == null) {
                                return
                            }
                            if (product.size() == 0) {
                                return
                            }
                            for (productItem in manager.productList) {
                                // Type 1 entries are priced by the subscription callback
                                if (productItem.type == 1) {
                                    continue
                                }
                                val id = productItem.id
                                // indexOfKey tells a missing id apart from a present one; a
                                // present id is then expected to map to a non-null BillingProduct,
                                // and the !! throws otherwise.
                                if (product.indexOfKey(id) >= 0) {
                                    val billingProduct = product[id]
                                    productItem.addInfo(billingProduct!!)
                                }
                            }
                        }
                    }
                })

            // updateFilter is called as soon as getBillingDetails returns; nothing here waits for
            // the listener above to run.
            manager.productList.updateFilter()

            manager.mActivity?.runOnUiThread {
                refreshEmptyListMessage(manager)
            }

            // Store the issue directories in the login preferences
            val issueIdSet: MutableSet<String?> = LinkedHashSet<String?>()
            for (productInfo in manager.productList.data) {
                issueIdSet.add(productInfo.issueDirectory)
            }
            // Saved ids are replaced only when at least one directory was collected, so an empty
            // product list keeps the previously stored ids.
            if (!issueIdSet.isEmpty()) {
                manager.mLoginPreferences?.removeIssueIds()
                manager.mLoginPreferences?.saveIssueIds(issueIdSet)
            }

            if (manager.productList != null) {
                // Deep-link handling needs both brand flags to be true and the activity to be a
                // WhiteLabelActivity; otherwise this block does nothing.
                if (manager.mContext!!.resources.getBoolean(R.bool.brand_enable_universal_link)
                    && manager.mContext!!.resources.getBoolean(R.bool.fcm_json_enabled) && manager.activity is WhiteLabelActivity) {
                    // If the user is not logged in, or the login page was already shown, no stored
                    // link is used and enableDynamicLink(null) is called instead.
                    if (DeepLinkingSharedPref.getInstance(manager.mContext!!).isLoggedIn && !DeepLinkingSharedPref.getInstance(manager.mContext!!).loginPageShown) {
                        val type = DeepLinkingSharedPref.getInstance(manager.mContext!!).productType;
                        if (DeepLinkingSharedPref.getInstance(manager.mContext!!).productId != null) {
                            val productId = DeepLinkingSharedPref.getInstance(manager.mContext!!).productId
                            if (productId != null) {
                                if (productId.isNotEmpty()) {
                                    // The stored id can be the literal text "null", which is
                                    // treated as a missing id.
                                    if (productId != "null") {
                                        try {
                                            // toLong is used only to check the format and its
                                            // result is discarded; "123" goes on to
                                            // checkForDynamicLink, while "12a" throws and is
                                            // printed.
                                            productId.toLong()
                                            (manager.activity as WhiteLabelActivity).checkForDynamicLink(productId, type);
                                        } catch (e: NumberFormatException) {
                                            println("Invalid productId format in DeepLinkingSharedPref: $productId")
                                        }
                                    } else {
                                        println("productId is null in DeepLinkingSharedPref")
                                    }
                                } else {
                                    println("productId is empty in DeepLinkingSharedPref")
                                }
                            }
                        } else {
                            (manager.activity as WhiteLabelActivity).enableDynamicLink(null)
                        }
                    } else {
                        (manager.activity as WhiteLabelActivity).enableDynamicLink(null)
                    }
                }
            }

            // Request folders here
            manager.mFulfillmentBinder!!
                .service.requestFolders(manager.mRequestFolderListener)

            // The internal link is opened before the dialogs are closed, both on the UI thread.
            manager.mActivity?.runOnUiThread {
                (manager.mActivity as? WhiteLabelActivity)?.openInternalLink(null)
                dismissDialogAfterSuccess(
                    dialog,
                    progressDialog
                )
            }
        }
    }

    /**
     * The fragment is dismissed only when the plain dialog is non-null and showing; with a null
     * dialog, a shown progressFragment stays open.
     */
    private fun dismissDialogAfterSuccess(
        progressDialog: Dialog?,
        progressFragment: DialogFragment?
    ) {
        if (progressDialog != null && progressDialog.isShowing) {
            progressDialog.dismiss()
            progressFragment?.dismiss()
        }
    }

    private fun dismissDialogAfterFailure(
        progressDialog: Dialog?,
        progressFragment: DialogFragment?
    ) {
        if (progressDialog != null && progressDialog.isShowing) {
            progressDialog.dismiss()
            progressFragment?.dismiss()
        }
    }

    /**
     * The flag mirrors the text view's visibility, so the state is still recorded when mTextView
     * is null.
     */
    private fun refreshEmptyListMessage(manager: IssueManager) {
        if (manager.productList.data.isEmpty()) {
            manager.mTextView?.visibility = View.VISIBLE
            manager.emptyListMessageVisibility = true
        } else {
            manager.mTextView?.visibility = View.GONE
            manager.emptyListMessageVisibility = false
        }
    }

}
