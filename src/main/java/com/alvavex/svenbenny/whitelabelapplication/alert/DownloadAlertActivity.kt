/*
 * Handles the buttons of a download-confirmation alert. The positive button reads the ProductInfo
 * extra under PRODUCT_KEY, finds the matching item in IssueManager's product list, starts its
 * download, shows an interstitial ad if adcolony_enabled is set, and then calls close(). The
 * negative button cancels the dialog.
 */
package com.alvavex.svenbenny.whitelabelapplication.alert

import android.content.DialogInterface
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R

class DownloadAlertActivity : AlertActivity() {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when(which){
            DialogInterface.BUTTON_POSITIVE ->{
                val classLoader = ProductInfo::class.java.classLoader
                val product = if (classLoader != null) mMessage!!.getParcelableExtra<ProductInfo>(DownloadAlertActivity.PRODUCT_KEY, classLoader) else null
                // Only id and type come from the extra, and the download uses the list's own item.
                // If no item matches, nothing starts, and a missing extra throws here.
                val product_item: ProductInfo? = IssueManager.getInstance()!!.productList.getProductItem(product!!.id, product.type)
                product_item?.let { it ->
                    IssueManager.getInstance()!!.startDownload(it)
                    if (applicationContext.resources.getBoolean(R.bool.adcolony_enabled)) {
                        AlvaVexActivity.Companion.showAdsInterstitialAd()
                    }
                }
                close()
            }

            DialogInterface.BUTTON_NEGATIVE ->{
                dialog.cancel()
            }
        }
    }

    companion object {
        var PRODUCT_KEY = "product"
    }
}
