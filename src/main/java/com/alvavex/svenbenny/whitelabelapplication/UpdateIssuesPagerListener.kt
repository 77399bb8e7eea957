/*
 * Refreshes the issues pager by telling its adapter that the data changed, but only when the
 * activity's store or library fragment is an IssuesFragment.
 */
package com.alvavex.svenbenny.whitelabelapplication

import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment

internal class UpdateIssuesPagerListener(private val activity: WhiteLabelActivity) : Listeners.UpdateUI {

    override fun update() {
        if (activity.storeLibraryFragment is IssuesFragment) {
            val issuesFragment: IssuesFragment = activity.storeLibraryFragment as IssuesFragment
            // If either the pager or its adapter is null, the refresh is skipped.
            if (issuesFragment.mPager != null && issuesFragment.mPager!!.adapter  != null) {
                issuesFragment.mPager!!.adapter!!.notifyDataSetChanged()
            }
        }
    }

}
