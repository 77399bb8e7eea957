/*
 * Feeds a ViewPager with one preview page per product, drawn from a sorted set. Products are held
 * twice. mData is the full set, changed under mLock by addAll, put, remove, replace and clear.
 * data is the visible subset that getCount, getProductInfo, getPosition and instantiateItem read.
 * data only changes when ProductFilter publishes, so after changing mData a caller has to run
 * updateFilter or getFilter().filter before the pages change. Page views taken down in destroyItem
 * go onto a stack, and instantiateItem reuses them before it inflates any new one.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.views.FavoriteStarView
import com.alvavex.svenbenny.whitelabelapplication.views.ProductPreviewItemView
import com.alvavex.svenbenny.whitelabelapplication.views.ViewHolder
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer
import java.util.Stack
import java.util.TreeSet
import net.niiranen.genericfilter.GenericFilter

/**
 * mFocusedId and mFocusedType pick out the single product that FILTER_ONLY_FOCUSED keeps.
 */
class IssuePreviewAdapter(private val mContext: Context, data: Set<ProductInfo>?, private val mFocusedId: Long, private val mFocusedType: Int) : PagerAdapter(), Filterable {
    private val mLock = Any()
    /**
     * Holds views given back by destroyItem, reused last in, first out. Each view keeps the layout
     * it was first inflated with, even if template_type changes later.
     */
    private val mRecycledViews = Stack<View>()
    /**
     * Both sets are ordered by productInfoComparator, so that comparator decides equality for
     * contains, remove and add, and page positions follow its order.
     */
    private val mData: TreeSet<ProductInfo>
    private val mFilter: ProductFilter
    val data: TreeSet<ProductInfo>
    private val mDisplayImageOptions: DisplayImageOptions

    /**
     * Read on every inflation. template_1, template_2 and template_4 share
     * issue_preview_item_template_1, and any other value falls back to issue_preview_item.
     */
    private val layoutTemplate: Int
        get() {
            var layout = R.layout.issue_preview_item
            layout = if (IssueManager.getInstance()!!.template_type == "template_1" || IssueManager.getInstance()!!.template_type == "template_2" || IssueManager.getInstance()!!.template_type == "template_4") {
                R.layout.issue_preview_item_template_1
            } else {
                R.layout.issue_preview_item
            }

            return layout
        }

    init {
        mData = TreeSet(BaseIssueGridViewAdapter.productInfoComparator)
        this.data = TreeSet(BaseIssueGridViewAdapter.productInfoComparator)
        mFilter = ProductFilter()
        val builder = DisplayImageOptions.Builder()
        builder.showImageForEmptyUri(R.color.brand_background_color)
        builder.showImageOnLoading(R.color.brand_background_color)
        builder.showImageOnFail(R.drawable.issue_cover_thumbnail)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        builder.displayer(FadeInBitmapDisplayer(250))
        mDisplayImageOptions = builder.build()

        // A null set leaves both sets empty. Otherwise data starts as an unfiltered copy until the
        // first filter pass.
        data?.let { mData.addAll(it) }

        this.data.addAll(mData)
    }

    /**
     * Like the other mutators below, this changes only mData; the pager sees the change after the
     * next filter publish.
     */
    fun addAll(productInfoCollection: Collection<ProductInfo>): Boolean {
        synchronized(mLock) {
            return mData.addAll(productInfoCollection)
        }
    }

    fun clear() {
        synchronized(mLock) {
            mData.clear()
        }
    }

    /**
     * Cancels any pending image load on the page's image before the view is detached and recycled,
     * so a late load does not land in a view that will later show another product.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        val productPreviewImage = ViewHolder.get(view, R.id.image) as ImageView?
        if (productPreviewImage != null) {
            ImageLoader.getInstance().cancelDisplayTask(productPreviewImage)
        }
        container.removeView(view)
        mRecycledViews.push(view)
    }

    /**
     * Walks data in comparator order. For example, with three visible products and a match on the
     * second it returns 1; with no match it returns 3, the size of data.
     */
    fun getPosition(id: Long, type: Int): Int {
        var index = 0

        for (productInfo in data) {
            if (productInfo.id == id && productInfo.type == type) {
                return index
            }

            index++
        }

        return index
    }

    /**
     * position must be below getCount, since getProductInfo returns null past the end and the !!
     * below would throw.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view: View
        if (mRecycledViews.isEmpty()) {
            view = LayoutInflater.from(mContext).inflate(layoutTemplate, container, false)
        } else {
            view = mRecycledViews.pop()
        }

        val outerFrame = ViewHolder.get(view, R.id.issue_preview_item_frame) as ProductPreviewItemView
        val productInfo = getProductInfo(position)!!
        val productTitle = ViewHolder.get(outerFrame, R.id.product_title) as TextView?
        val productDescription = ViewHolder.get(outerFrame, R.id.product_description) as TextView?
        val favoriteStar = ViewHolder.get(outerFrame, R.id.favorite_button) as FavoriteStarView?
        val downloadProgress = ViewHolder.get(outerFrame, R.id.download_progress) as ProgressBar?
        val extractTxt = ViewHolder.get(outerFrame, R.id.extract_txt) as TextView?
        val extractProgressTxt = ViewHolder.get(outerFrame, R.id.extract_progress_txt) as TextView?

        outerFrame.setProduct(productInfo)

        // Progress is set only while downloading and only when a pair is present, with first as
        // the current value and second as the maximum, both cut to Int.
        if (productInfo.state == ProductInfo.STATE_DOWNLOADING || productInfo.state == ProductInfo.STATE_DOWNLOADING_READY_TO_READ) {
            val downloadProgressInfo = productInfo.downloadProgress
            if (downloadProgressInfo != null) {
                downloadProgress!!.max = downloadProgressInfo.second.toInt()
                downloadProgress.progress = downloadProgressInfo.first.toInt()
            }
        }
        if (productInfo.state == ProductInfo.STATE_DECOMPRESSING) {
            extractTxt!!.visibility = View.VISIBLE
            extractProgressTxt!!.visibility = View.VISIBLE
        }

        outerFrame.onProductInfoChanged()
        productTitle!!.text = productInfo.title
        productDescription!!.text = productInfo.description

        container.addView(view)
        return view
    }

    fun put(info: ProductInfo): Boolean {
        synchronized(mLock) {
            return mData.add(info)
        }
    }

    fun remove(productInfo: ProductInfo): Boolean {
        synchronized(mLock) {
            return mData.remove(productInfo)
        }
    }

    /**
     * TreeSet.add keeps an element that already compares equal, so the old entry is removed first
     * to let the new object with fresh fields take its place. This returns false only if that
     * removal fails, and otherwise returns the result of add.
     */
    fun replace(info: ProductInfo): Boolean {
        synchronized(mLock) {
            if (mData.contains(info)) {
                if (!mData.remove(info)) {
                    return false
                }
            }

            return mData.add(info)
        }
    }

    override fun getFilter(): ProductFilter {
        return mFilter
    }

    override fun getCount(): Int {
        return data.size
    }

    /**
     * Makes the pager treat every page as gone on notifyDataSetChanged, so each filter publish
     * rebuilds all pages through destroyItem and instantiateItem.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * Walks data in order because a TreeSet has no index. Returns null when position is negative
     * or not below the size.
     */
    fun getProductInfo(position: Int): ProductInfo? {
        var index = 0

        for (productInfo in data) {
            if (index == position) {
                return productInfo
            }

            index++
        }

        return null
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Reruns the filter with the last constraint it received, or 0 (FILTER_ALL) if it has never
     * run.
     */
    fun updateFilter() {
        mFilter.filter(mFilter.mFilterConstraint)
    }

    inner class ProductFilter : GenericFilter<Int>() {

        var mFilterConstraint: Int = 0

        /**
         * constraint must not be null. mData is read under mLock, the same lock the mutators hold,
         * and results go into a fresh set, so data is not touched here.
         */
        override fun performFiltering(constraint: Int?): Filter.FilterResults {
            mFilterConstraint = constraint!!

            val results = Filter.FilterResults()

            // An empty mData yields count 0 with no values, which makes publishResults simply
            // clear data.
            if (mData.isEmpty()) {
                results.count = 0
                return results
            }

            val filteredData = TreeSet(BaseIssueGridViewAdapter.productInfoComparator)

            synchronized(mLock) {
                for (productInfo in mData) {
                    // Any constraint other than 0, 1 or 3 falls through to the last branch and
                    // keeps every product.
                    if (constraint == FILTER_ENTITLED) {
                        if (productInfo.isEntitled) {
                            filteredData.add(productInfo)
                        }
                    } else if (constraint == FILTER_ALL) {
                        if (productInfo.isDisplayInIssuesGridView) {
                            // Products of type 1 are only listed while not entitled
                            if (productInfo.type == 1) {
                                if (!productInfo.isEntitled) {
                                    filteredData.add(productInfo)
                                }
                            } else {
                                filteredData.add(productInfo)
                            }
                        }
                    } else if (constraint == FILTER_ONLY_FOCUSED) {
                        if (productInfo.type == mFocusedType && productInfo.id == mFocusedId) {
                            filteredData.add(productInfo)
                        }
                    } else {
                        filteredData.add(productInfo)
                    }
                }
            }

            results.count = filteredData.size
            results.values = filteredData

            return results
        }

        /**
         * Replaces data wholesale. The filtered set is copied in, or all of mData when the count
         * is -1, and notifyDataSetChanged then rebuilds every page.
         */
        override fun publishResults(constraint: Int?, filterResults: Filter.FilterResults) {
            data.clear()

            if (filterResults.count != -1) {
                if (filterResults.values != null) {
                    data.addAll(filterResults.values as TreeSet<ProductInfo>)
                }
            } else {
                data.addAll(mData)
            }

            notifyDataSetChanged()
        }
    }

    /**
     * Constraint values passed to the filter. The value 2 has no name here and keeps every
     * product.
     */
    companion object {
        val FILTER_ALL = 0
        val FILTER_ENTITLED = 1
        val FILTER_ONLY_FOCUSED = 3
    }
}
