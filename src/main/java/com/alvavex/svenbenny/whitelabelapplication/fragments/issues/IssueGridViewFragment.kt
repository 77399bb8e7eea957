/*
 * Base for issue grids filtered by an Int constant. It builds an IssueGridViewAdapter over the
 * product list's filteredData, and each subclass picks the filter constant that getConstraint
 * returns.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments.issues

import com.alvavex.svenbenny.whitelabelapplication.ProductList
import com.alvavex.svenbenny.whitelabelapplication.adapters.BaseIssueGridViewAdapter
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssueGridViewAdapter

abstract class IssueGridViewFragment : BaseIssueGridViewFragment<Int>() {
    override fun createAdapter(products: ProductList) : BaseIssueGridViewAdapter<Int>
    {
        return IssueGridViewAdapter(context!!, products.filteredData)
    }

    abstract override fun getConstraint(): Int?
}
