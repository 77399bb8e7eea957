/*
 * An issue grid whose constraint is always IssueGridViewAdapter.FILTER_DOWNLOADED. Its title comes
 * from the secondary constructor, and reaching the grid's top toggles pull-to-refresh on the
 * hosting AlvaVexActivity.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments.issues

import android.annotation.SuppressLint
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssueGridViewAdapter

@SuppressLint(value = ["ValidFragment"])
class DownloadedIssuesFragment() : IssueGridViewFragment() {
    constructor(title: String) : this() {
        mTitle = title
    }

    override fun getConstraint(): Int? {
        return IssueGridViewAdapter.FILTER_DOWNLOADED
    }

    override fun reachedListViewTop(reached: Boolean) {
        (activity as AlvaVexActivity).enablePullTORefresh(reached)
    }
}
