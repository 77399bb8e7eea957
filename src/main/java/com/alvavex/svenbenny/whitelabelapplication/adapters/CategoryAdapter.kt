/*
 * Shows the products of one category: at creation it installs a CategoryFilter for itself, and
 * each time that filter reports, the shown list is replaced with the results.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters

import android.content.Context
import com.alvavex.fulfillmentkit.model.Category
import com.alvavex.svenbenny.whitelabelapplication.CategoryFilter
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import java.util.TreeSet

/**
 * The products of one category, showing the results delivered by its [CategoryFilter].
 */
class CategoryAdapter(context: Context, data: Set<ProductInfo>) : BaseIssueGridViewAdapter<Category>(context, data) {
    init {
        setFilter(CategoryFilter(this, context))
    }

    override fun onFilterResults(constraint: Category?, filterResults: TreeSet<ProductInfo>?) {
        // Cleared first so that a null result leaves the grid empty rather than stale.
        mFilteredData.clear()
        if (filterResults != null) {
            mFilteredData.addAll(filterResults)
        }
        notifyDataSetChanged()
    }
}
