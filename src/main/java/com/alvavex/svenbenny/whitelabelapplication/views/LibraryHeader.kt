package com.alvavex.svenbenny.whitelabelapplication.views

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ItemViewHelper
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.adapters.BannerViewAdapter
import com.alvavex.svenbenny.whitelabelapplication.adapters.FeaturedContentAdapter

/**
 * The library header (issues_list_header): the library's banners and its featured content, the
 * featured product's cover and images; each is hidden while the library has none.
 */
object LibraryHeader {

    fun bind(header: View) {
        // Nothing is bound while the service or its library is missing.
        val library = FulfillmentService.getService()?.mLibrary ?: return
        val bannerPager = header.findViewById<BannerViewPager>(R.id.banner_view_pager)
        if (bannerPager != null) {
            val banners = library.banners
            // The tag holds the banner list last bound, compared by identity, so the adapter and
            // its current page are kept until the library hands out a different list.
            if (banners.isNullOrEmpty()) {
                // A GONE pager is shown again only when a different list arrives.
                bannerPager.visibility = View.GONE
            } else if (bannerPager.tag !== banners) {
                // A banner is scaled from the banners' size to the screen's width.
                bannerPager.tag = banners
                bannerPager.adapter = BannerViewAdapter(banners, header.resources.displayMetrics.widthPixels,
                    header.resources.getDimensionPixelSize(R.dimen.banner_max_height))
                bannerPager.visibility = View.VISIBLE
            }
        }
        val featuredPager = header.findViewById<ViewPager>(R.id.featured_content_pager) ?: return
        // Featured content of type "subscription" is looked up as type 1, every other type as 0.
        val type = if (library.getFeaturedContentType() == "subscription") 1 else 0
        val product = IssueManager.getInstance()?.productList?.getProductItem(library.getFeaturedContentId(), type)
        if (product == null) {
            // Without a matching product the whole featured part is hidden.
            featuredPager.visibility = View.GONE
            return
        }
        // An existing FeaturedContentAdapter is reused and given the new product; any other
        // adapter is replaced.
        val adapter = featuredPager.adapter as? FeaturedContentAdapter ?: FeaturedContentAdapter()
        // A tap opens the featured issue, or its preview while the user does not have it.
        adapter.setClickListener(ItemViewHelper.ThumbNailClickListener(product, null, null))
        adapter.setProductInfo(product)
        featuredPager.adapter = adapter
        featuredPager.visibility = View.VISIBLE
    }
}
