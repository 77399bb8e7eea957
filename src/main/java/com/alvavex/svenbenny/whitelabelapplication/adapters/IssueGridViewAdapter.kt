package com.alvavex.svenbenny.whitelabelapplication.adapters

import android.content.Context

import com.alvavex.svenbenny.whitelabelapplication.IssueFilter
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo

import java.util.TreeSet

/**
 * The IssueGridViewAdapter implementation, showing the results delivered by its [IssueFilter].
 */
class IssueGridViewAdapter(context: Context, data: Set<ProductInfo>) : BaseIssueGridViewAdapter<Int>(context, data) {
    init {
        // The adapter's contents come from the results that IssueFilter delivers.
        setFilter(IssueFilter(this, context))
    }

    override fun onFilterResults(constraint: Int?, filterResults: TreeSet<ProductInfo>?) {
        // Each new result fully replaces the shown items; a null result leaves the grid empty.
        mFilteredData.clear()
        if (filterResults != null) {
            mFilteredData.addAll(filterResults)
        }
        notifyDataSetChanged()
    }

    /**
     * These ids pick which filter mode IssueFilter applies.
     */
    companion object {
        /**
         * The filter method for showing all products.
         */
        val FILTER_ALL = 0

        /**
         * The filter method for showing entitled products.
         */
        val FILTER_ENTITLED = 1

        /**
         * The filter method for showing only products for which a purchase is required.
         */
        val FILTER_PAID = 2

        /**
         * The filter method for showing only downloaded products.
         */
        val FILTER_DOWNLOADED = 3

        /**
         * The filter method solely for showing products for Issue grid view.
         */
        val FILTER_ISSUES_GRID = 4
    }
}
