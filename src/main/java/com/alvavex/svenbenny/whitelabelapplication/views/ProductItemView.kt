/*
 * Picks which of a grid cell's controls show from the product's state. onProductInfoChanged
 * derives downloading, readable and video flags, toggles each control through show, sets the price
 * and writes the percent downloaded. Controls are found through ViewHolder, so any a layout lacks
 * are skipped. In archive mode, show hides every control it toggles.
 */
package com.alvavex.svenbenny.whitelabelapplication.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * The library's grid cell: shows the control that fits the product's state (buy, download,
 * cancel while downloading, read or play).
 */
open class ProductItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseProductItemView(context, attrs, defStyle) {

    override fun onProductInfoChanged() {
        val product = mProduct ?: return
        val state = product.state
        // STATE_DOWNLOADING_READY_TO_READ counts as both downloading and readable, so such a cell
        // shows cancel and progress together with read or play.
        val downloading = state == ProductInfo.STATE_DOWNLOADING || state == ProductInfo.STATE_DOWNLOADING_READY_TO_READ ||
                state == ProductInfo.STATE_DECOMPRESSING
        val readable = state == ProductInfo.STATE_READY || state == ProductInfo.STATE_DOWNLOADING_READY_TO_READ
        val video = product.contentType?.contains("video") == true
        show(R.id.purchase_button, state == ProductInfo.STATE_READY_TO_PURCHASE)
        show(R.id.download_button, state == ProductInfo.STATE_READY_TO_DOWNLOAD)
        show(R.id.download_cancel_button, downloading)
        show(R.id.download_progress, downloading)
        show(R.id.read_button, readable && !video)
        show(R.id.play_button, readable && video)
        val purchase = ViewHolder.get(this, R.id.purchase_button) as Button?
        if (purchase != null && product.price != null) {
            purchase.text = product.price
        }
        val downloadText = ViewHolder.get(this, R.id.download_textview) as TextView?
        val progress = product.downloadProgress
        if (downloadText != null) {
            downloadText.visibility = if (downloading && progress != null) View.VISIBLE else View.GONE
            // The percent is progress.first * 100 / progress.second, truncated: 3 of 8 gives 37. A
            // total of 0 leaves the old text in place.
            if (progress != null && progress.second > 0) {
                downloadText.text = context.getString(R.string.downloaded_progress, (progress.first * 100 / progress.second).toInt())
            }
        }
    }

    private fun show(id: Int, visible: Boolean) {
        ViewHolder.get(this, id)?.visibility = if (visible && !mArchiveMode) View.VISIBLE else View.GONE
    }
}
