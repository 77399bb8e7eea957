/*
 * Handles the buttons of a download-cancel alert. The positive button reads the ProductInfo extra
 * under PRODUCT_KEY, cancels that product's download through IssueManager, records an analytics
 * event and calls close(). The negative button cancels the dialog. When app_enable_initial_page is
 * set, any click first calls saveCancelDownloadingIssue(true) on LoginPreferences. The analytics
 * event's id and type depend on whether the product is a subscriptions-api product, priced or
 * free.
 */
package com.alvavex.svenbenny.whitelabelapplication.alert

import android.content.DialogInterface
import com.alvavex.svenbenny.mibkit.db.tables.IssueEvents
import com.alvavex.svenbenny.mibkit.events.AlvaVexAnalyticsEvents
import com.alvavex.svenbenny.mibkit.eventsTracker.PushEventInDB
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.mibkit.utils.LogoutPreferences
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R

class CancelAlertActivity : AlertActivity() {
    private var mLoginPreferences: LoginPreferences? = null
    private var mLogoutPreferences: LogoutPreferences? = null

    override fun onClick(dialog: DialogInterface, which: Int) {
        mLoginPreferences = LoginPreferences(applicationContext)
        mLogoutPreferences = LogoutPreferences(applicationContext)

        val initialPage = resources.getBoolean(R.bool.app_enable_initial_page)
        // This runs before the button is checked, so it also applies to the negative button.
        if(initialPage){
            mLoginPreferences!!.saveCancelDownloadingIssue(true)
        }

        when(which){
            DialogInterface.BUTTON_POSITIVE -> {
                // The extras bundle needs ProductInfo's class loader to unparcel the product;
                // without a loader, product stays null and nothing is cancelled or logged.
                val classLoader = ProductInfo::class.java.classLoader
                val product = if (classLoader != null) mMessage!!.getParcelableExtra<ProductInfo>(PRODUCT_KEY, classLoader) else null
                product?.let { it ->
                    IssueManager.getInstance()!!.cancelDownload(it.id)
                    saveCancelAnalytics(it)
                }
                close()
            }

            DialogInterface.BUTTON_NEGATIVE ->{
                dialog.cancel()
            }
        }
    }

    fun saveCancelAnalytics(product:ProductInfo){
        val event = IssueEvents()
        val events = AlvaVexAnalyticsEvents()
        // The checks run in order, so a priced subscriptions-api product is logged as a
        // subscription, and only a null price counts as free.
        if (product.productType.equals("subscriptions-api")){
            event.analytics_event_id = events.getEventId("Subscription api issue download cancel")
            event.analytics_type = "subscription"
        }else if (product.price != null){ // paid issue
            event.analytics_event_id = events.getEventId("Paid issue download cancel")
            event.analytics_type = "issue"
        }else {
            event.analytics_event_id = events.getEventId("Free issue download cancel")
            event.analytics_type = "issue"
        }
        // Copied in every branch, so a free product's event stores a null price.
        event.price = product.price
        event.currency = product.currencyCode
        event.product_id = product.id.toString()

        PushEventInDB.getInstance().insertInDB(applicationContext, event)
    }

    companion object {
        /**
         * Extras key that the launching code must use with addParcelableExtra for the product.
         */
        var PRODUCT_KEY = "product"
    }
}
