/*
 * Narrows the adapter's products to those whose ids appear in the chosen category's issue_ids.
 * When the language resource flag is on, shared preferences can narrow the result further.
 * performFiltering builds a new TreeSet ordered by the grid adapter's product comparator, and
 * publishResults hands it back to the adapter together with the constraint category.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context
import android.widget.Filter

import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.fulfillmentkit.model.Category
import com.alvavex.svenbenny.whitelabelapplication.adapters.BaseIssueGridViewAdapter
import com.alvavex.svenbenny.whitelabelapplication.adapters.CategoryAdapter

import java.util.TreeSet

import net.niiranen.genericfilter.GenericFilter

class CategoryFilter
/**
 * Create a filter.
 *
 * @param mAdapter Adapter handling the filtered data.
 */
(private val mAdapter: CategoryAdapter, private val context: Context) : GenericFilter<Category>() {

    /**
     * @see Filter.performFiltering
     */
    @SuppressWarnings("unchecked")
    override fun performFiltering(constraint: Category?): FilterResults {
        val results = FilterResults()
        // Filters a copy, so the adapter's own set is left as it is during filtering.
        val sorted = TreeSet(mAdapter.set)
        if (sorted.isNotEmpty() && constraint != null) {
            // Results are ordered by the grid adapter's comparator, so an item the comparator
            // judges equal to one already added is dropped.
            val checkingTreeSet = TreeSet<ProductInfo>(BaseIssueGridViewAdapter.productInfoComparator)
            for (item in sorted) {
                val issueIds = constraint.issue_ids
                // Throws NullPointerException if the category has no issue_ids list.
                if (issueIds!!.contains(item.id)) {
                    checkingTreeSet.add(item)
                }
            }

            if (context.resources.getBoolean(R.bool.app_enable_language)) {

                val issueIds = SharedPrefManager.getInstance(context).issueIds
                // An empty language selection yields an empty result, whatever the category
                // matched.
                if (SharedPrefManager.getInstance(context).isLanguageEmpty) {
                    checkingTreeSet.clear()
                    results.count = checkingTreeSet.size
                    results.values = checkingTreeSet
                } else {
                    // Saved ids narrow the category matches. For example, category matches 1, 2
                    // and 3 with saved ids "2" and "5" leave only 2. With no saved ids, the
                    // category matches stand.
                    if (issueIds != null && !issueIds.isEmpty()) {
                        val newCheckingTreeSet = TreeSet<ProductInfo>(BaseIssueGridViewAdapter.productInfoComparator)
                        for (item in checkingTreeSet) {
                            for (savedIssueIdsStr in issueIds) {
                                // A saved id that is not a decimal long throws
                                // NumberFormatException out of filtering.
                                val issueId = java.lang.Long.parseLong(savedIssueIdsStr)
                                if (issueId == item.id) {
                                    newCheckingTreeSet.add(item)
                                }
                            }
                        }
                        results.count = newCheckingTreeSet.size
                        results.values = newCheckingTreeSet
                    } else {
                        results.count = checkingTreeSet.size
                        results.values = checkingTreeSet
                    }
                }
            } else {
                results.count = checkingTreeSet.size
                results.values = checkingTreeSet
            }

            return results
        }
        // An empty adapter set or a null category gives a count of 0 and leaves values null.
        results.count = 0
        return results
    }

    /**
     * @see Filter.publishResults
     */
    override fun publishResults(constraint: Category, filterResults: FilterResults) {
        // The safe cast passes null to the adapter when values is null, as on the zero-count path.
        mAdapter.onFilterResults(constraint, filterResults.values as? TreeSet<ProductInfo>)
    }

}
