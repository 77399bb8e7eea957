/*
 * Gates user actions on a magazine issue behind an access check run by the fulfillment service.
 * checkAccess stores the activity, product, badge view and action code in fields of the one shared
 * instance, shows a progress dialog and binds FulfillmentService; once bound, the connection asks
 * for an access check. A null result only unbinds, a revoked result deletes every local issue and
 * offers a login dialog, and any other result calls performClickListeners, which unbinds and runs
 * the stored action (download, open, open-or-preview, subscribe, purchase or share). Most outcomes
 * leave through EventBus posts. A second checkAccess before the first callback arrives overwrites
 * the pending request.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent
import com.alvavex.svenbenny.applib.util.NetworkUtils
import com.alvavex.svenbenny.mibkit.utils.ClickableAreaTriggerActionState
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.fulfillmentkit.model.CheckAccess
import com.alvavex.svenbenny.whitelabelapplication.alert.AlertActivityInfo
import com.alvavex.svenbenny.whitelabelapplication.alert.DownloadAlertActivity
import com.alvavex.svenbenny.whitelabelapplication.events.DecompressIssueEvent
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent
import com.alvavex.svenbenny.whitelabelapplication.events.RemoveBadgeEvent
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent
import de.greenrobot.event.EventBus
import java.io.File

class CheckUserAccessSingleton {

    private var mActivity: Activity? = null
    private var mProductInfo: ProductInfo? = null
    private var mBadgeView: View? = null
    /**
     * Action code read by performClickListeners, with values 1 to 6 handled there; any other value
     * only unbinds the service.
     */
    private var mCallingFrom: Int = 0
    /**
     * Set when the connection is made and cleared by destroy or a disconnect; destroy uses it so
     * unbindService runs only while a binding is held.
     */
    internal var isFulfillmentServiceBound: Boolean = false
    internal var mFulfillmentBinder: FulfillmentService.FulfillmentBinder? = null
    private var mSharedPreferences: SharedPreferences? = null
    private var mEditor: SharedPreferences.Editor? = null

    internal var mFulfillmentServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {

            // The cast expects the binder returned by FulfillmentService; a binder of another type
            // throws ClassCastException here.
            mFulfillmentBinder = service as FulfillmentService.FulfillmentBinder

            isFulfillmentServiceBound = true

            mFulfillmentBinder!!.service.requestCheckAccess(object : Listeners.CheckAccessRequestListener {
                override fun onResult(checkAccess: CheckAccess?) {

                    // The progress dialog shown by checkAccess is dismissed before branching, so
                    // every outcome, including a null result, clears it.
                    ProgressDialogSingleton.getInstance().dismiss()

                    if (checkAccess == null) {
                        destroy(mActivity)
                        return
                    }

                    // Revoked access removes all downloaded issues first, then shows the login
                    // dialog. The activity must be a FragmentActivity for these casts. The dialog
                    // is added only when checkDialogExists reports none under its manager, so
                    // repeated revocations don't stack dialogs.
                    if (checkAccess.access_revoked) {
                        deleteProductList(1)
                        if (!AlvaVexLoginDialogInterface.checkDialogExists((mActivity as FragmentActivity).supportFragmentManager)) {
                            val mpldi = AlvaVexLoginDialogInterface()
                            val bundle = Bundle()
                            bundle.putString("alvavex_login_url", null)
                            mpldi.arguments = bundle
                            mpldi.show((mActivity as FragmentActivity).supportFragmentManager, "alvavex_login_dialog")
                        }
                        destroy(mActivity)
                    } else {
                        performClickListeners()
                    }
                }
            })
        }

        // Clears the binder so later code does not use a binder from a connection that has been
        // lost.
        override fun onServiceDisconnected(name: ComponentName) {
            mFulfillmentBinder = null
            isFulfillmentServiceBound = false
        }
    }

    companion object {
        private var mInstance: CheckUserAccessSingleton? = null

        private val PREFS_PAN_AMERICANO_SEARCH_FILE = "search_file"
        private val PREFS_PAN_AMERICANO_SEARCHED_DATA = "searched_data"

        /**
         * Synchronized lazy creation; only the creation is guarded, not the fields the instance
         * holds.
         */
        @Synchronized
        fun getInstance(): CheckUserAccessSingleton {
            if (mInstance == null) {
                mInstance = CheckUserAccessSingleton()
            }

            return mInstance!!
        }
    }

    /**
     * Unbinds first, since the access check is finished, then dispatches on the code saved by
     * checkAccess.
     */
    fun performClickListeners() {
        destroy(mActivity)
        when (mCallingFrom) {

            // Download the issue
            1 -> {

                removeBadge(mProductInfo, mBadgeView)

                // Without a connection only a toast is shown; no download starts and the badge has
                // already been removed.
                if (!NetworkUtils.isConnectionAvailable(mActivity!!)) {
                    Toast.makeText(mActivity, R.string.no_internet_connection, Toast.LENGTH_LONG).show()
                } else {
                    // Check if connection is metered. If so, show an alert.
                    if (NetworkUtils.inConnectionMetered(mActivity!!)) {
                        // On a metered connection the download is left to DownloadAlertActivity,
                        // which receives the product as a parcelable extra; nothing is downloaded
                        // here.
                        AlertActivityInfo.Builder()
                                .setTitle(R.string.metered_download_dialog_title)
                                .setMessage(R.string.metered_download_dialog_text)
                                .setPositiveButton(R.string.metered_download_dialog_positive_button)
                                .setNegativeButton(R.string.metered_download_dialog_negative_button)
                                .addParcelableExtra(DownloadAlertActivity.PRODUCT_KEY, mProductInfo!!)
                                .show(mActivity!!, DownloadAlertActivity::class.java)
                    } else {
                        if (mProductInfo != null) {
                            IssueManager.getInstance()!!.startDownload(mProductInfo!!)

                            if (mActivity!!.resources.getBoolean(R.bool.adcolony_enabled)) {
                                AlvaVexActivity.showAdsInterstitialAd()
                            }
                        }
                    }
                }
            }
            // Open the issue
            2 -> {

                removeBadge(mProductInfo, mBadgeView)

                openIssue(mProductInfo)

                // Any saved search data is removed when an issue is opened; commit writes
                // synchronously and runs only when the key exists.
                mSharedPreferences = mActivity!!.getSharedPreferences(PREFS_PAN_AMERICANO_SEARCH_FILE, 0)
                mEditor = mSharedPreferences!!.edit()

                if (mSharedPreferences!!.contains(PREFS_PAN_AMERICANO_SEARCHED_DATA)) {
                    mEditor!!.remove(PREFS_PAN_AMERICANO_SEARCHED_DATA)
                    mEditor!!.commit()
                }

                // The result of getInstance is unused; the call comes before saveReadValue.
                ClickableAreaTriggerActionState.getInstance(mActivity)
                ClickableAreaTriggerActionState.saveReadValue(1)

                if (mActivity!!.resources.getBoolean(R.bool.adcolony_enabled)) {
                    AlvaVexActivity.showAdsInterstitialAd()
                }
            }
            // Open the issue if it is readable, otherwise show its preview
            3 -> {
                // Only a ready issue, or one still downloading but already readable, is opened;
                // any other state posts a preview event instead. In both branches the badge is
                // removed afterwards.
                if (mProductInfo!!.state == ProductInfo.STATE_READY || mProductInfo!!.state == ProductInfo.STATE_DOWNLOADING_READY_TO_READ) {

                    openIssue(mProductInfo)

                    mSharedPreferences = mActivity!!.getSharedPreferences(PREFS_PAN_AMERICANO_SEARCH_FILE, 0)
                    mEditor = mSharedPreferences!!.edit()

                    if (mSharedPreferences!!.contains(PREFS_PAN_AMERICANO_SEARCHED_DATA)) {
                        mEditor!!.remove(PREFS_PAN_AMERICANO_SEARCHED_DATA)
                        mEditor!!.commit()
                    }

                    ClickableAreaTriggerActionState.getInstance(mActivity)
                    ClickableAreaTriggerActionState.saveReadValue(1)

                    if (mActivity!!.resources.getBoolean(R.bool.adcolony_enabled)) {
                        AlvaVexActivity.showAdsInterstitialAd()
                    }
                } else {
                    val event = IssuePreviewEvent()
                    event.mProduct = mProductInfo
                    EventBus.getDefault().post(event)
                }

                removeBadge(mProductInfo, mBadgeView)
            }
            // Subscribe
            4 -> {
                // For products of type 1, when the brand flag is set and a session token exists,
                // an explanatory dialog replaces the subscription popup and the badge is left
                // visible. Other types always get the popup.
                if (mProductInfo!!.type == 1) {
                    if (mActivity!!.resources.getBoolean(R.bool.brand_no_duplicate_subscription) && FulfillmentService.getService()!!.sessionToken != null) {
                        openDisableSubscriptionApiDialog(mActivity!!)
                    } else {
                        EventBus.getDefault().post(SubscriptionPopupEvent())

                        removeBadge(mProductInfo, mBadgeView)
                    }
                } else {
                    EventBus.getDefault().post(SubscriptionPopupEvent())

                    removeBadge(mProductInfo, mBadgeView)
                }
            }
            // Purchase
            5 -> {
                // Same rule as subscribing: type 1 with the brand flag and a session token shows
                // the dialog, otherwise a purchase event carries the product.
                if (mProductInfo!!.type == 1) {
                    if (mActivity!!.resources.getBoolean(R.bool.brand_no_duplicate_subscription) && FulfillmentService.getService()!!.sessionToken != null) {
                        openDisableSubscriptionApiDialog(mActivity!!)
                    } else {
                        EventBus.getDefault().post(PurchaseProductEvent(mProductInfo!!))

                        removeBadge(mProductInfo, mBadgeView)
                    }
                } else {
                    EventBus.getDefault().post(PurchaseProductEvent(mProductInfo!!))

                    removeBadge(mProductInfo, mBadgeView)
                }
            }
            // Share
            6 -> {
                // Sharing wraps the product's intent in a chooser and leaves the badge untouched.
                val shareIntent = mProductInfo!!.getShareIntent(mActivity!!)
                val chooserIntent = Intent.createChooser(shareIntent, mActivity!!.resources.getString(R.string.shareactionprovider_share_with_application))
                mActivity!!.startActivity(chooserIntent)
            }
        }
    }

    /**
     * Starts the asynchronous flow; the result arrives in onServiceConnected. The activity must
     * stay alive until then, because the callback uses it for dialogs, resources and unbinding.
     */
    fun checkAccess(activity: Activity, productInfo: ProductInfo, badgeView: View?, callingFrom: Int) {
        mActivity = activity
        mProductInfo = productInfo
        mBadgeView = badgeView
        mCallingFrom = callingFrom

        ProgressDialogSingleton.getInstance().show(mActivity!!)

        mActivity!!.bindService(Intent(mActivity, FulfillmentService::class.java), mFulfillmentServiceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Acts only when download is 1. The manager's local products are copied into a new list before
     * looping, so deleteIssue can change the manager's collection without disturbing the
     * iteration; a null or empty list deletes nothing.
     */
    fun deleteProductList(download: Int) {
        if (download == 1) {
            val localProducts = IssueManager.getInstance()?.localProducts
            val certificateList = if (localProducts != null) ArrayList(localProducts) else null

            if ((certificateList != null) && (certificateList?.size!! > 0)) {
                for (p in certificateList!!) {
                    IssueManager.getInstance()!!.deleteIssue(p)
                }
            }
        }

    }

    /**
     * Replaces the stored activity with the argument before unbinding, so the activity must be
     * non-null whenever the service is still bound, or the !! throws.
     */
    fun destroy(activity: Activity?) {

        mActivity = activity

        if (isFulfillmentServiceBound) {
            mActivity!!.unbindService(mFulfillmentServiceConnection)

            isFulfillmentServiceBound = false
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap; only its single button dismisses
     * it.
     */
    fun openDisableSubscriptionApiDialog(activity: Activity) {
        // Show Dialog for disable subscriptions API

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.resources.getString(R.string.title_subscription_signed_in))
        builder.setMessage(activity.resources.getString(R.string.message_subscription_signed_in))
                .setCancelable(false)
                .setPositiveButton(activity.resources.getString(R.string.button_subscription_signed_in)) { dialog, _ ->
                    dialog.cancel()
                }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    fun openIssue(product: ProductInfo?) {
        // The path is plain concatenation, so storagePath must end with a separator: storagePath
        // "/data/issues/" and id "42" give "/data/issues/42.mib". product must be non-null here.
        val mib = File(FulfillmentService.getService()!!.storagePath + product!!.id + ".mib")
        if (mib.exists()) {
            // An existing .mib archive is decompressed; the second argument is passed as null.
            EventBus.getDefault().post(DecompressIssueEvent(mib.path, null))
        } else {
            // With neither an archive nor an issue directory, nothing is posted and the issue does
            // not open.
            if (!TextUtils.isEmpty(product.issueDirectory)) {
                val event = LoadNewMIBEvent()
                event.mMIBPath = product.issueDirectory
                event.mUrl = product.contentUrl
                EventBus.getDefault().post(event)
            }
        }
    }

    /**
     * Hides the given view when there is one, and always posts RemoveBadgeEvent, even with a null
     * view or a null product, so subscribers can update their own badges.
     */
    fun removeBadge(product: ProductInfo?, badgeView: View?) {
        if (badgeView != null) {
            badgeView.visibility = View.GONE
        }

        val removeBadgeEvent = RemoveBadgeEvent()
        removeBadgeEvent.product = product
        EventBus.getDefault().post(removeBadgeEvent)
    }
}
