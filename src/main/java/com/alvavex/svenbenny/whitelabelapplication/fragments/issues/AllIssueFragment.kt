/*
 * The library's first tab filters the shared grid with the all-issues constraint and turns
 * pull-to-refresh on only while the grid is at its top.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments.issues

import android.annotation.SuppressLint
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssueGridViewAdapter

/**
 * The library's first tab: every product the issue grid shows.
 */
@SuppressLint(value = ["ValidFragment"])
class AllIssueFragment() : IssueGridViewFragment() {
    /**
     * Sets the tab title; the no-argument constructor leaves it null.
     */
    constructor(title: String) : this() {
        mTitle = title
    }

    override fun getConstraint(): Int? {
        return IssueGridViewAdapter.FILTER_ISSUES_GRID
    }

    override fun reachedListViewTop(reached: Boolean) {
        (activity as AlvaVexActivity).enablePullTORefresh(reached)
    }
}
