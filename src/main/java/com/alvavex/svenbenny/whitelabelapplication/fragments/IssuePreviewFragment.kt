/*
 * Shows a dialog that pages through issue previews in a ViewPager. It opens on one focused product
 * and is limited either by an integer filter or by a category's issue ids. onCreate reads state,
 * builds the IssuePreviewAdapter over the shared product list and applies the filter, and
 * onCreateView binds the pager. Two observers link them: changes to the product list reload the
 * adapter, and changes to the adapter move the pager back to the focused product. The focus, the
 * filter and the category id survive recreation through the saved-state Bundle.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments

import android.app.Dialog
import android.database.DataSetObserver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter

import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.alvavex.fulfillmentkit.model.Category
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.apprater.AppRater
import com.alvavex.svenbenny.applib.util.RxUtils
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.adapters.BaseIssueGridViewAdapter
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssueGridViewAdapter
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssuePreviewAdapter
import com.alvavex.svenbenny.whitelabelapplication.events.RefreshBaseAdapterEvent
import com.alvavex.svenbenny.whitelabelapplication.views.IssuePreviewPageContainer

import de.greenrobot.event.EventBus

import java.util.TreeSet

import net.niiranen.genericfilter.GenericFilter

import rx.Observable

class IssuePreviewFragment : DialogFragment() {
    private var mFilter: Int = 0
    private var mCategoryId: Long = 0
    /**
     * True only when a category id was passed in or saved. It chooses category filtering over
     * mFilter, and mCategoryId has no meaning without it.
     */
    private var mHasCategory: Boolean = false
    /**
     * The focused id and type together name the page to show. They start from the arguments or
     * saved state and then follow the page the user selects.
     */
    private var mFocusedId: Long = 0
    private var mFocusedType: Int = 0

    /**
     * Narrows the adapter's current data to products whose id appears in the category's issue_ids.
     * Because publishResults writes back into that same list, each run filters what the previous
     * run left.
     */
    internal var mCategoryFilter: GenericFilter<Category> = object : GenericFilter<Category>() {
        private var mFilterConstraint: Category? = null

        override fun performFiltering(constraint: Category): Filter.FilterResults {
            mFilterConstraint = constraint

            val filterResults = Filter.FilterResults()

            if (mAdapter!!.data.isNotEmpty() &&
                    mFilterConstraint != null &&
                    mFilterConstraint!!.issue_ids != null) {
                val comparator = BaseIssueGridViewAdapter.productInfoComparator
                // Results keep the adapter's comparator order, and entries that compare as equal
                // are kept only once.
                val productInfos = TreeSet(comparator)
                for (productInfo in mAdapter!!.data) {
                    if (mFilterConstraint!!.issue_ids!!.contains(productInfo.id)) {
                        productInfos.add(productInfo)
                    }
                }

                filterResults.count = productInfos.size
                filterResults.values = productInfos
            } else {
                // With no data, no category or no issue_ids, values stays null, so publishResults
                // leaves the adapter empty.
                filterResults.count = 0
            }

            return filterResults
        }

        override fun publishResults(constraint: Category, filterResults: Filter.FilterResults) {
            // Clearing first makes the results replace the data rather than add to it.
            mAdapter!!.data.clear()
            if (filterResults.count != -1 && filterResults.values != null) {
                mAdapter!!.data.addAll(filterResults.values as TreeSet<ProductInfo>)
            }
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Fires when the shared product list changes. It reloads the adapter from the list's filtered
     * data and reapplies the adapter's own filter through updateFilter.
     */
    private val mProductDataObserver = object : DataSetObserver() {
        override fun onChanged() {
            // run() executes the refresh on the calling thread
            Thread {
                // The adapter is checked because the shared list holds this observer until
                // onDestroy.
                if (mAdapter != null) {
                    mAdapter!!.clear()
                    mAdapter!!.addAll(IssueManager.getInstance()!!.productList.filteredData)
                    mAdapter!!.updateFilter()
                }
            }.run()
        }
    }

    /**
     * Keeps the pager on the focused product after any adapter change. For example, if filtering
     * removes three earlier pages, the focused index drops by three and the pager moves there. It
     * uses mPager, so it is registered only while the view exists.
     */
    private val mAdapterDataSetObserver = object : DataSetObserver() {
        override fun onChanged() {
            mPager!!.currentItem = mAdapter!!.getPosition(mFocusedId, mFocusedType)
        }
    }

    private var mPager: ViewPager? = null
    internal var mAdapter: IssuePreviewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over arguments, so a recreated dialog keeps the user's last page and
        // not the one it was opened with.
        if (savedInstanceState != null) {
            mFilter = savedInstanceState.getInt(FILTER_KEY)
            // The presence of the key sets mHasCategory, not its value, because getLong returns 0
            // for a missing key.
            mHasCategory = savedInstanceState.containsKey(CATEGORY_ID_KEY)
            mCategoryId = savedInstanceState.getLong(CATEGORY_ID_KEY)
            mFocusedId = savedInstanceState.getLong(FOCUSED_PRODUCT_ID_KEY)
            mFocusedType = savedInstanceState.getInt(FOCUSED_PRODUCT_TYPE_KEY)
        } else {
            val arguments = arguments

            mFilter = arguments!!.getInt(FILTER_KEY)
            mHasCategory = arguments.containsKey(CATEGORY_ID_KEY)
            mCategoryId = arguments.getLong(CATEGORY_ID_KEY)
            mFocusedId = arguments.getLong(FOCUSED_PRODUCT_ID_KEY)
            mFocusedType = arguments.getInt(FOCUSED_PRODUCT_TYPE_KEY)
        }
        val productList = IssueManager.getInstance()!!.productList
        mAdapter = IssuePreviewAdapter(activity!!, productList.filteredData, mFocusedId, mFocusedType)
        // Without a category, the integer filter applies directly. With one, FILTER_ALL is applied
        // first, and the category filter later narrows that set once the matching category
        // arrives.
        if (!mHasCategory) {
            mAdapter!!.filter.filter(mFilter)
        } else {
            mAdapter!!.filter.filter(IssueGridViewAdapter.FILTER_ALL)
            // Flattens the fetched category list and keeps only the category whose id matches. If
            // getService returns null, the chain is skipped and the FILTER_ALL set stays shown.
            FulfillmentService.getService()?.categories?.flatMap { categories -> Observable.from(categories.categories) }
                ?.filter { category -> category.id == mCategoryId }
                ?.compose(RxUtils.applySchedulers<Category>())
                ?.subscribe({ category -> mCategoryFilter.filter(category); mAdapter!!.notifyDataSetChanged() }
                ) { throwable -> LogUtils.e(LOG_TAG, "Unable to get categories", throwable) }
        }

        // Paired with the unregister call in onDestroy.
        productList.registerDataSetObserver(mProductDataObserver)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Gives the dialog window a transparent background, so only the layout's own content is
        // drawn.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.issue_preview_fragment, container, false)
        mPager = view.findViewById<View>(R.id.issue_preview_item_pager) as ViewPager
        // Registered before the pager gets the adapter and unregistered in onDestroyView, which
        // matches the pager's lifetime.
        mAdapter!!.registerDataSetObserver(mAdapterDataSetObserver)
        mPager!!.adapter = mAdapter
        // Keeps two pages on each side of the current one alive.
        mPager!!.offscreenPageLimit = 2
        // Records each selected page as the focus, so later adapter changes re-centre on the page
        // the user chose.
        mPager!!.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val productInfo = mAdapter!!.getProductInfo(position)
                mFocusedId = productInfo!!.id
                mFocusedType = productInfo.type
            }
        })
        mPager!!.pageMargin = resources.getDimensionPixelSize(R.dimen.issue_preview_negative_page_margin)
        val pagerContainer = view.findViewById<View>(R.id.pager_container)
        // Only this container type is given the pager reference, and other layouts skip the step.
        if (pagerContainer is IssuePreviewPageContainer) {
            pagerContainer.setViewPager(mPager!!)
        }
        // Positions the pager on the focused product for the first display.
        mPager!!.currentItem = mAdapter!!.getPosition(mFocusedId, mFocusedType)
        return view
    }

    override fun onDestroy() {
        // Stops product list updates from reaching this fragment once it is destroyed.
        IssueManager.getInstance()!!.productList.unregisterDataSetObserver(mProductDataObserver)
        if (activity is AlvaVexActivity) {
            (AppRater.getInstance(activity as AlvaVexActivity)).incrementEventHit()
        }
        // Posts a refresh request on the default EventBus each time the dialog is destroyed.
        EventBus.getDefault().post(RefreshBaseAdapterEvent(true))
        super.onDestroy()
    }

    override fun onDestroyView() {
        mAdapter!!.unregisterDataSetObserver(mAdapterDataSetObserver)
        super.onDestroyView()
    }

    override fun onDetach() {
        if (activity == null) {
            return
        } else {
            super.onDetach()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt(FILTER_KEY, mFilter)
        // Saved only in category mode, so the containsKey check in onCreate restores the same
        // mode.
        if (mHasCategory) {
            outState.putLong(CATEGORY_ID_KEY, mCategoryId)
        }

        // The focus is read from the pager's current page. If no product is there, both keys are
        // left out and the restore reads 0 for each.
        val productInfo = mAdapter!!.getProductInfo(mPager!!.currentItem)
        if (productInfo != null) {
            outState.putLong(FOCUSED_PRODUCT_ID_KEY, productInfo.id)
            outState.putInt(FOCUSED_PRODUCT_TYPE_KEY, productInfo.type)
        }
    }

    companion object {
        private val LOG_TAG = "IssuePreviewAdapter"

        private val FILTER_KEY = "filter"
        private val FOCUSED_PRODUCT_ID_KEY = "focused_product_id"
        private val FOCUSED_PRODUCT_TYPE_KEY = "focused_product_type"
        private val CATEGORY_ID_KEY = "category_id"

        /**
         * Builds a dialog without a title, limited by an integer filter.
         */
        fun newInstance(filter: Int, focusedId: Long, focusedType: Int): IssuePreviewFragment {
            val fragment = IssuePreviewFragment()
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.IssuePreviewStyle)

            val argumentLibrary = Bundle()
            argumentLibrary.putInt(FILTER_KEY, filter)
            argumentLibrary.putLong(FOCUSED_PRODUCT_ID_KEY, focusedId)
            argumentLibrary.putInt(FOCUSED_PRODUCT_TYPE_KEY, focusedType)

            fragment.arguments = argumentLibrary
            return fragment
        }

        /**
         * No FILTER_KEY is stored here, so mFilter reads as 0 and the category id alone selects
         * category mode.
         */
        fun newInstance(category: Category, focusedId: Long, focusedType: Int): IssuePreviewFragment {
            val fragment = IssuePreviewFragment()
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.IssuePreviewStyle)

            val argumentLibrary = Bundle()
            argumentLibrary.putLong(CATEGORY_ID_KEY, category.id)
            argumentLibrary.putLong(FOCUSED_PRODUCT_ID_KEY, focusedId)
            argumentLibrary.putInt(FOCUSED_PRODUCT_TYPE_KEY, focusedType)

            fragment.arguments = argumentLibrary
            return fragment
        }
    }
}
