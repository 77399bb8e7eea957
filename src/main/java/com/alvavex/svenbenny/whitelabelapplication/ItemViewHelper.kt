/*
 * Click and check listeners for a library cell's buttons, each built with the product it acts on,
 * plus an optional badge view and dialog. Taps on download, buy, read and the thumbnail go to
 * checkAccess, which hands the product to CheckUserAccessSingleton with a callingFrom code. The
 * HTML, PDF, grid and video listeners open the content themselves only in STATE_READY, and fall
 * back to that same check in any other state. The favourite listener reports star changes to the
 * hosting AlvaVexActivity.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.mibkit.activities.MediaActivity
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.whitelabelapplication.alert.AlertActivityInfo
import com.alvavex.svenbenny.whitelabelapplication.alert.CancelAlertActivity
import com.alvavex.svenbenny.whitelabelapplication.events.OpenGridContent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenHtmlContentEvent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenPdfContent
import de.greenrobot.event.EventBus

/**
 * The click handlers of a library cell. Downloads, reading and purchases go through the access
 * check of [CheckUserAccessSingleton]; content that is on the device opens through the content
 * events. The dialog, if given, is dismissed once the user chose.
 */
object ItemViewHelper {
    /**
     * Codes passed as callingFrom to CheckUserAccessSingleton.checkAccess; the one chosen tells
     * the check which tap started it.
     */
    private const val DOWNLOAD = 1
    private const val OPEN = 2
    private const val OPEN_OR_PREVIEW = 3
    private const val SUBSCRIBE = 4
    private const val PURCHASE = 5

    /**
     * Dismisses the dialog before the check runs. The view's context is cast to Activity, so a
     * view whose context is not an Activity throws ClassCastException here.
     */
    private fun checkAccess(view: View, product: ProductInfo, badge: View?, dialog: Dialog?, callingFrom: Int) {
        dialog?.dismiss()
        CheckUserAccessSingleton.getInstance().checkAccess(view.context as Activity, product, badge, callingFrom)
    }

    class DownloadClickListener(private val product: ProductInfo, private val badge: View?, private val dialog: Dialog?) : View.OnClickListener {
        override fun onClick(v: View) = checkAccess(v, product, badge, dialog, DOWNLOAD)
    }

    /**
     * Cancels nothing itself: it only shows a yes/no alert through CancelAlertActivity, with the
     * product passed along as an extra under CancelAlertActivity.PRODUCT_KEY.
     */
    class CancelDownloadClickListener(private val product: ProductInfo, private val badge: View?, private val dialog: Dialog?) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog?.dismiss()
            AlertActivityInfo.Builder()
                .setTitle(R.string.cancel)
                .setMessage(R.string.cancel_download_dialog_text)
                .setPositiveButton(R.string.yes)
                .setNegativeButton(R.string.no)
                .addParcelableExtra(CancelAlertActivity.PRODUCT_KEY, product)
                .show(v.context as Activity, CancelAlertActivity::class.java)
        }
    }

    class PurchaseClickListener(private val product: ProductInfo, private val badge: View?, private val dialog: Dialog?) : View.OnClickListener {
        /**
         * Type 1 marks a subscription (set in ProductInfo.addInfo(ServicePlusSubscription)), so a
         * subscription tap sends SUBSCRIBE and an issue, type 0, sends PURCHASE.
         */
        override fun onClick(v: View) = checkAccess(v, product, badge, dialog, if (product.type == 1) SUBSCRIBE else PURCHASE)
    }

    class ReadClickListener(private val product: ProductInfo, private val badge: View?, private val dialog: Dialog?) : View.OnClickListener {
        override fun onClick(v: View) = checkAccess(v, product, badge, dialog, OPEN)
    }

    class ThumbNailClickListener(private val product: ProductInfo, private val badge: View?, private val dialog: Dialog?) : View.OnClickListener {
        /**
         * Uses OPEN_OR_PREVIEW, the same code the content listeners below fall back to when the
         * product is not in STATE_READY.
         */
        override fun onClick(v: View) = checkAccess(v, product, badge, dialog, OPEN_OR_PREVIEW)
    }

    /**
     * Zipped HTML content: its index.html once on the device, else the access check downloads it.
     */
    class ReadZipClickListener(private val product: ProductInfo, private val badge: View?, private val dialog: Dialog?) : View.OnClickListener {
        override fun onClick(v: View) {
            // Only STATE_READY opens directly; every other state, from STATE_READY_TO_PURCHASE to
            // STATE_DECOMPRESSING, goes to the access check, and checkAccess then dismisses the
            // dialog.
            if (product.state != ProductInfo.STATE_READY) {
                checkAccess(v, product, badge, dialog, OPEN_OR_PREVIEW)
                return
            }
            dialog?.dismiss()
            EventBus.getDefault().post(OpenHtmlContentEvent(v.resources.getString(R.string.non_mib_content_title),
                "file://" + product.issueDirectory + "/index.html", false))
        }
    }

    class ReadPDFClickListener(private val product: ProductInfo, private val badge: View?, private val dialog: Dialog?) : View.OnClickListener {
        override fun onClick(v: View) {
            if (product.state != ProductInfo.STATE_READY) {
                checkAccess(v, product, badge, dialog, OPEN_OR_PREVIEW)
                return
            }
            dialog?.dismiss()
            // The PDF event gets the issue directory itself, not a file inside it, with the
            // product title.
            EventBus.getDefault().post(OpenPdfContent(v.resources.getString(R.string.pdf_content), product.issueDirectory,
                product.title, 0, false))
        }
    }

    class ReadGridClickListener(private val product: ProductInfo, private val badge: View?, private val dialog: Dialog?) : View.OnClickListener {
        override fun onClick(v: View) {
            if (product.state != ProductInfo.STATE_READY) {
                checkAccess(v, product, badge, dialog, OPEN_OR_PREVIEW)
                return
            }
            dialog?.dismiss()
            EventBus.getDefault().post(OpenGridContent(v.resources.getString(R.string.grid_content), product.issueDirectory, false))
        }
    }

    class PlayVideoClickListener(private val product: ProductInfo, private val badge: View?, private val dialog: Dialog?) : View.OnClickListener {
        override fun onClick(v: View) {
            if (product.state != ProductInfo.STATE_READY) {
                checkAccess(v, product, badge, dialog, OPEN_OR_PREVIEW)
                return
            }
            dialog?.dismiss()
            val intent = Intent(v.context, MediaActivity::class.java)
            // The player is pointed at the data subfolder of the issue directory, e.g.
            // /data/issues/42/data, and started from the view's own context.
            intent.putExtras(MediaActivity.createBundle(product.issueDirectory + "/data"))
            v.context.startActivity(intent)
        }
    }

    /**
     * Keeps a whole issue among the favourites while the star is checked.
     */
    class FavoriteCheckedChangeListener(private val product: ProductInfo, private val badge: View, private val activity: AlvaVexActivity) :
        CompoundButton.OnCheckedChangeListener {
        /**
         * CompoundButton.setChecked also calls this listener, so setting the star's starting state
         * after attaching it adds or removes the favourite. The id goes over as a string, and the
         * role is read anew from LoginPreferences on each add.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                activity.onFavoriteAdded(product.issueDirectory, product.id.toString(), product.title, 0, 1, product.contentType,
                    product.isDownloaded, product.readMibBackwards, LoginPreferences(activity).oauthUserRole)
            } else {
                activity.onFavoriteRemoved(product.issueDirectory, product.id.toString())
            }
        }
    }

    /**
     * Opens an issue that is on the device.
     */
    @JvmStatic
    fun openIssue(product: ProductInfo?) {
        // Passes the product, null included, straight to CheckUserAccessSingleton.openIssue,
        // without a callingFrom code.
        CheckUserAccessSingleton.getInstance().openIssue(product)
    }
}
