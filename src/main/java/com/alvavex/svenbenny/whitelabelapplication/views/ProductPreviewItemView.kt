/*
 * Adds the card's content and click handling to the grid cell's state logic. After the parent
 * picks which controls show, onProductInfoChanged fills in the title, description and cover. It
 * shows the new badge from shared preferences, sets up the favourite star, and gives each action
 * button a listener bound to this product. The badge view is passed to every listener along with
 * the product.
 */
package com.alvavex.svenbenny.whitelabelapplication.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.util.FavoriteIssueDBManager
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ItemViewHelper
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * A product's card outside the grid (the issue previews, the folder library): shows its cover,
 * title, description, "new" badge and star, and its controls act on the product themselves.
 */
open class ProductPreviewItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ProductItemView(context, attrs, defStyle) {

    override fun onProductInfoChanged() {
        // The parent runs first and, like this method, returns early when there is no product, so
        // such a card keeps whatever it showed before.
        super.onProductInfoChanged()
        val product = mProduct ?: return
        (ViewHolder.get(this, R.id.product_title) as TextView?)?.text = product.title
        (ViewHolder.get(this, R.id.product_description) as TextView?)?.text = product.description
        (ViewHolder.get(this, R.id.image) as ImageView?)?.let { ImageLoader.getInstance().displayImage(product.coverUrl, it) }
        val badge = ViewHolder.get(this, R.id.badge_frame)
        // The badge preference file keys products by their id as a string. A product with no entry
        // shows no badge.
        badge?.visibility = if (context.getSharedPreferences(IssueManager.BADGE_NEW, Context.MODE_PRIVATE)
                .getBoolean(product.id.toString(), false)) View.VISIBLE else View.GONE
        val star = ViewHolder.get(this, R.id.favorite_button) as FavoriteStarView?
        if (star != null && badge != null && context is AlvaVexActivity) {
            // Products of type 1 get no star.
            star.visibility = if (product.type == 1) View.GONE else View.VISIBLE
            // The listener is removed before isChecked is set, so loading the stored favourite
            // state does not fire it as if the user had tapped the star.
            star.setOnCheckedChangeListener(null)
            star.isChecked = FavoriteIssueDBManager.getInstance(context).isIssueFavorite(context, product.id.toString())
            star.setOnCheckedChangeListener(ItemViewHelper.FavoriteCheckedChangeListener(product, badge, context as AlvaVexActivity))
        }
        ViewHolder.get(this, R.id.purchase_button)?.setOnClickListener(ItemViewHelper.PurchaseClickListener(product, badge, null))
        ViewHolder.get(this, R.id.download_button)?.setOnClickListener(ItemViewHelper.DownloadClickListener(product, badge, null))
        ViewHolder.get(this, R.id.download_cancel_button)?.setOnClickListener(ItemViewHelper.CancelDownloadClickListener(product, badge, null))
        ViewHolder.get(this, R.id.read_button)?.setOnClickListener(readClickListener(product, badge))
        ViewHolder.get(this, R.id.play_button)?.setOnClickListener(ItemViewHelper.PlayVideoClickListener(product, badge, null))
    }

    /**
     * Reading follows the content type, as in the grid.
     */
    private fun readClickListener(product: ProductInfo, badge: View?): OnClickListener = when {
        // The checks run in this order, so a content type containing both html and pdf reads as
        // html. One that matches none of them falls to the general read listener.
        product.contentType?.contains("html") == true -> ItemViewHelper.ReadZipClickListener(product, badge, null)
        product.contentType?.contains("pdf") == true -> ItemViewHelper.ReadPDFClickListener(product, badge, null)
        product.contentType?.contains("grid") == true -> ItemViewHelper.ReadGridClickListener(product, badge, null)
        product.contentType?.contains("video") == true -> ItemViewHelper.PlayVideoClickListener(product, badge, null)
        else -> ItemViewHelper.ReadClickListener(product, badge, null)
    }
}
