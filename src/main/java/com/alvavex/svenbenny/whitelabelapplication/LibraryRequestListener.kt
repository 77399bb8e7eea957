/*
 * Handles the library reply from the fulfillment service: it refreshes badges and removes expired
 * issues, then requests available issues and subscriptions, and on the Google store also active
 * subscriptions.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.Dialog
import androidx.fragment.app.DialogFragment
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.Library

class LibraryRequestListener(private val issueManager: IssueManager) :
    Listeners.RequestLibraryListener {

    override fun onResult(
        library: Library?,
        dialog: Dialog?,
        progressDialog: DialogFragment?
    ) {
        // Replies that arrive before the manager is initialized are ignored, and a null library
        // does nothing.
        if (!issueManager.isInitialized)
            return

        library?.let {
            issueManager.updateBadges(it)
            issueManager.deleteExpiredIssues(it)
            // The dialog and progress dialog received here are passed on to the available-issues
            // request.
            issueManager.mFulfillmentBinder?.service?.requestAvailableIssues(
                issueManager.mIssueRequestListener,
                dialog,
                progressDialog
            )
            issueManager.mFulfillmentBinder?.service?.requestAvailableSubscriptions(
                issueManager.mSubscriptionListener
            )

            // Active subscriptions are requested only for the Google store, either when the store
            // manager is initialized or after a pull-to-refresh.
            if (StoreManager.getInstance()!!.isInitialized && StoreManager.getInstance()!!.storeType.equals(
                    StoreManager.STORE_GOOGLE
                )
            ) {
                issueManager.mFulfillmentBinder!!.service.requestActiveSubscriptions(
                    issueManager.mActiveSubscriptionsListener
                )
            } else if (AlvaVexActivity.PULLTOREFRESH_CALLED && StoreManager.getInstance()!!.storeType.equals(
                    StoreManager.STORE_GOOGLE
                )
            ) {
                issueManager.mFulfillmentBinder!!.service.requestActiveSubscriptions(
                    issueManager.mActiveSubscriptionsListener
                )
            }
        }

    }
}
