/*
 * Pager adapter that shows a product's cover followed by its extra images, one page per URL.
 * getCount stays 0 until setProductInfo fills the URL list. Each page is inflated as a
 * FeaturedProductImageView holding the current product, and its image is loaded by Glide with
 * rounded corners when the new-UI flag is on, otherwise by Universal Image Loader.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.views.FeaturedProductImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer

/**
 * Adapter for Featured Content
 */
class FeaturedContentAdapter : PagerAdapter() {
    /**
     * Universal Image Loader options with memory and disk caching and a 250 ms fade-in, but no
     * placeholders.
     */
    private val mOpts: DisplayImageOptions
    private var mImageUrls: MutableList<String>? = null
    private var mProductInfo: ProductInfo? = null
    private var mOnClickListener: View.OnClickListener? = null

    init {
        val builder: DisplayImageOptions.Builder
        builder = DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(FadeInBitmapDisplayer(250))
        mOpts = builder.build()
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        // Cancelling the pending load keeps a finished download from being shown in a page that
        // was already removed.
        if (`object` is FeaturedProductImageView) {
            val v = `object`.findViewById<View>(R.id.image) as ImageView
            ImageLoader.getInstance().cancelDisplayTask(v)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val productImageView = LayoutInflater.from(container.context).inflate(R.layout.product_image, container, false) as FeaturedProductImageView
        productImageView.productInfo = mProductInfo
        val imageView = productImageView.findViewById<View>(R.id.image) as ImageView
        // The listener is read when the page is created, so calling setClickListener later only
        // affects pages created afterwards.
        imageView.setOnClickListener(mOnClickListener)
        val url = mImageUrls!![position]
        if (container.context.resources.getBoolean(R.bool.brand_enable_new_ui)) {
            Glide.with(container.context).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(CenterInside(), RoundedCorners(50))
                    .into(imageView)
        } else {
            ImageLoader.getInstance().displayImage(url, imageView, mOpts)
        }

        container.addView(productImageView)
        return productImageView
    }

    override fun getCount(): Int {
        if (mImageUrls == null) {
            return 0
        }
        return mImageUrls!!.size
    }

    /**
     * Forces every page to be recreated after notifyDataSetChanged, so a new product replaces all
     * images.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Sets the product info to use for this feature content adapter.
     *
     * @param productInfo the product info
     */
    fun setProductInfo(productInfo: ProductInfo) {
        mProductInfo = productInfo
        if (mProductInfo != null) {
            // The list is created on first use and cleared on later calls, so the cover, when
            // present, comes first and URLs from an earlier product never remain; e.g. a cover
            // plus two image URLs yields three pages.
            if (mImageUrls == null) {
                mImageUrls = ArrayList()
            } else {
                mImageUrls!!.clear()
            }
            val coverUrl = mProductInfo!!.getCoverUrl()
            if (coverUrl != null) {
                mImageUrls!!.add(coverUrl)
            }
            val productImageUrls = mProductInfo!!.getImageUrls()
            if (productImageUrls != null) {
                mImageUrls!!.addAll(productImageUrls)
            }
            notifyDataSetChanged()
        }
    }


    /**
     * Sets the click listener which will be assigned to all images in here.
     *
     * @param onClickListener the listener
     */
    fun setClickListener(onClickListener: View.OnClickListener) {
        mOnClickListener = onClickListener
    }
}
