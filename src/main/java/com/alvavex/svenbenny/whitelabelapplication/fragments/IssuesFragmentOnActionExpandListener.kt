/*
 * Turns expanding and collapsing a menu item into SearchEvent posts on the default EventBus.
 * Collapsing also clears the product filter and the stored search string.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments

import android.view.MenuItem

import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent

import de.greenrobot.event.EventBus

class IssuesFragmentOnActionExpandListener : MenuItem.OnActionExpandListener {

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        EventBus.getDefault().post(SearchEvent(true))
        // Returning true lets the item expand.
        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        EventBus.getDefault().post(SearchEvent(false))
        IssueManager.getInstance()!!.filterProducts(null)
        IssuesFragment.mSearchedstring = null
        return true
    }
}
