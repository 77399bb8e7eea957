/*
 * Filters the issue grid adapter's product set by an Int mode and hands the result back to that
 * adapter. performFiltering copies the adapter's set and keeps the products that match the mode,
 * in a set ordered by the shared product comparator. When the language feature is enabled, it then
 * narrows that result by the stored language state and issue ids. publishResults passes the mode
 * and the set to the adapter's onFilterResults.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context
import android.widget.Filter
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.svenbenny.whitelabelapplication.adapters.BaseIssueGridViewAdapter
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssueGridViewAdapter
import net.niiranen.genericfilter.GenericFilter
import java.util.TreeSet

class IssueFilter(
        private val mAdapter: IssueGridViewAdapter,
        private val context: Context
) : GenericFilter<Int>() {
    override fun performFiltering(constraint: Int?): Filter.FilterResults {
        val filterResults = Filter.FilterResults()
        // An empty set returns count 0 with null values, which publishResults passes on as a null
        // set.
        val list = TreeSet(mAdapter.set)
        if (list.isEmpty()) {
            filterResults.count = 0
            return filterResults
        }
        val productsInfo = TreeSet(BaseIssueGridViewAdapter.productInfoComparator)
        for (productInfo in list) {
            if (constraint == IssueGridViewAdapter.FILTER_ENTITLED) {
                if (productInfo.isEntitled) productsInfo.add(productInfo)
            } else if (constraint == IssueGridViewAdapter.FILTER_PAID) {
                if (!productInfo.isEntitled) productsInfo.add(productInfo)
            } else if (constraint == IssueGridViewAdapter.FILTER_DOWNLOADED) {
                if (productInfo.state == ProductInfo.STATE_READY) productsInfo.add(productInfo)
            } else if (constraint == IssueGridViewAdapter.FILTER_ISSUES_GRID) {
                // Grid mode keeps only products marked for the grid view; among those, type 1 is
                // kept only when not entitled, and every other type is always kept.
                if (productInfo.isDisplayInIssuesGridView) if (productInfo.type == 1) {
                    if (!productInfo.isEntitled) productsInfo.add(productInfo)
                } else productsInfo.add(productInfo)
            } else productsInfo.add(productInfo)
        }
        return if (context.resources.getBoolean(R.bool.app_enable_language)) {
            val issueIds = SharedPrefManager.getInstance(context).issueIds
            // When isLanguageEmpty is true, the result is emptied, whatever matched above.
            if (SharedPrefManager.getInstance(context).isLanguageEmpty) {
                productsInfo.clear()
                filterResults.count = productsInfo.size
                filterResults.values = productsInfo
                filterResults
            } else if (issueIds != null && !issueIds.isEmpty()) {
                val productsInfos = TreeSet(BaseIssueGridViewAdapter.productInfoComparator)
                for (productsInfo1 in productsInfo) {
                    for (issueId in issueIds) {
                        if (issueId.toLong() == productsInfo1.id) {
                            productsInfos.add(productsInfo1)
                        }
                    }
                }
                filterResults.count = productsInfos.size
                filterResults.values = productsInfos
                filterResults
            } else {
                filterResults.count = productsInfo.size
                filterResults.values = productsInfo
                filterResults
            }
        } else {
            filterResults.count = productsInfo.size
            filterResults.values = productsInfo
            filterResults
        }
    }

    override fun publishResults(constraint: Int?, filterResults: Filter.FilterResults) {
        // The safe cast gives the adapter null whenever values is not a TreeSet.
        mAdapter.onFilterResults(constraint!!, filterResults.values as? TreeSet<ProductInfo>)
    }
}
