/*
 * Array adapter that renders each ProductInfo as a read-only archive cell. It reuses or inflates a
 * ProductItemView, hides every action control and badge, loads the cover through Universal Image
 * Loader, and sets a cover height before the image arrives. The display options are built once in
 * the constructor and reused for all rows.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.views.BaseProductItemView
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView
import com.alvavex.svenbenny.whitelabelapplication.views.ViewHolder
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer

/**
 * Extended version of ArrayAdapter for archive view.
 */
class ArchiveAdapter : ArrayAdapter<ProductInfo> {
    /**
     * The same placeholder drawable is used for an empty URI, a failed load and a load in
     * progress, with memory and disk caching and a 250 ms fade-in.
     */
    private val mDisplayImageOptions: DisplayImageOptions

    /**
     * @see ArrayAdapter.ArrayAdapter
     */
    constructor(context: Context, resource: Int, objects: MutableList<ProductInfo>) : super(context, resource, objects) {
        val builder = DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.issue_cover_thumbnail)
                .showImageOnFail(R.drawable.issue_cover_thumbnail)
                .showImageOnLoading(R.drawable.issue_cover_thumbnail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(FadeInBitmapDisplayer(250))

        mDisplayImageOptions = builder.build()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val cv: BaseProductItemView
        val p = getItem(position)
        // Only a ProductItemView can be recycled; any other convertView, or null, leads to a fresh
        // inflation without a parent.
        cv = if (convertView is ProductItemView) {
            convertView
        } else {
            LayoutInflater.from(context).inflate(R.layout.issue_list_item, null) as ProductItemView
        }
        val coverImage: ImageView? = ViewHolder.get(cv, R.id.image) as ImageView?
        val productTitle = ViewHolder.get(cv, R.id.product_title) as TextView?
        val productDescription = ViewHolder.get(cv, R.id.product_description) as TextView?
        val productPurchaseButton = ViewHolder.get(cv, R.id.purchase_button)
        val productDownloadButton = ViewHolder.get(cv, R.id.download_button)
        val productCancelButton = ViewHolder.get(cv, R.id.download_cancel_button)
        val productReadButton = ViewHolder.get(cv, R.id.read_button)
        val productPlayButton = ViewHolder.get(cv, R.id.play_button)
        val purchasedBadge = ViewHolder.get(cv, R.id.badge_frame)
        val viaSubscriptionButton = ViewHolder.get(cv, R.id.tap_to_read)
        val markAsFavourite = ViewHolder.get(cv, R.id.favorite_button)
        // Every control is hidden on each call, so a recycled cell never keeps buttons from a
        // previous row; each of these ids must exist in the cell layout, or the non-null
        // assertions throw.
        productPurchaseButton!!.visibility = View.GONE
        productDownloadButton!!.visibility = View.GONE
        productCancelButton!!.visibility = View.GONE
        productReadButton!!.visibility = View.GONE
        productPlayButton!!.visibility = View.GONE
        purchasedBadge!!.visibility = View.GONE
        viaSubscriptionButton!!.visibility = View.GONE
        markAsFavourite!!.visibility = View.GONE
        ImageLoader.getInstance().displayImage(p!!.getCoverUrl(), coverImage, mDisplayImageOptions)
        // Provide a relatively good height estimate for immediate layout.
        val horizontalMargin = context.resources.getDimension(R.dimen.grid_item_padding)
        val gridColumnCount = context.resources.getInteger(R.integer.library_grid_items)
        // Cover width is one column's share of the parent minus padding on both sides, with
        // integer division done first; e.g. parent 900 px, 3 columns and 10 px margin give 900/3 -
        // 20 = 280 px wide, and 280 * 1.33 truncates to 372 px tall.
        val coverMaxWidth = parent.width / gridColumnCount * 1.0f - 2.0f * horizontalMargin
        val coverMaxHeight = (coverMaxWidth * 1.33f).toInt()
        val coverLayoutParams = coverImage!!.layoutParams
        coverLayoutParams.height = coverMaxHeight
        coverImage.layoutParams = coverLayoutParams
        productTitle!!.text = p.getTitle()
        // The description view may be absent from the layout, unlike the title, hence the safe
        // call.
        productDescription?.text = p.getDescription()
        cv.setArchiveMode()
        return cv
    }
}
