/*
 * An issue grid whose constraint is always IssueGridViewAdapter.FILTER_ENTITLED, titled through
 * the secondary constructor. It toggles pull-to-refresh on the hosting AlvaVexActivity when the
 * grid reaches its top.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments.issues

import android.annotation.SuppressLint
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssueGridViewAdapter

@SuppressLint(value = ["ValidFragment"])
class EntitlementsFragment() : IssueGridViewFragment() {
    constructor(title: String) : this() {
        mTitle = title
    }

    override fun getConstraint(): Int? {
        return IssueGridViewAdapter.FILTER_ENTITLED
    }

    override fun reachedListViewTop(reached: Boolean) {
        (activity as AlvaVexActivity).enablePullTORefresh(reached)
    }

    override fun onDestroyView() {
        // The adapter is detached before the base class tears the view down, so the grid no longer
        // holds it.
        mIssueGridView.adapter = null
        super.onDestroyView()
    }
}
