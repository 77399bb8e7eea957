/*
 * Hosts the library's tabs in a ViewPager. The pager's adapter gets the categories once the
 * fulfillment service delivers them, loaded on an IO thread and handed over on the main thread.
 * The fragment listens on the event bus for the search opening and closing. It keeps the current
 * search text in a companion field that outlives menu rebuilds, and passes each query change to
 * the issue manager's product filter. It also serves the restore-purchases menu item, turns
 * pull-to-refresh on once the activity exists, and refreshes the product list on each resume.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.viewpager.widget.ViewPager
import com.alvavex.fulfillmentkit.model.Categories
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.fragments.BaseFragment
import com.alvavex.svenbenny.applib.util.NetworkUtils
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.whitelabelapplication.FullScreenBrandImageOnLibrary
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.UpdateLib
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssuesFragmentAdapter
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent
import com.google.android.material.tabs.TabLayout
import de.greenrobot.event.EventBus
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The library as tabs: all issues, my issues, downloaded issues and one tab per category, with a
 * search that narrows every tab.
 */
class IssuesFragment : BaseFragment(), UpdateLib {
    var mPager: ViewPager? = null
    /**
     * Set from SearchEvent; each tab fragment reads it when building its view, so a tab created
     * during a search starts in search mode.
     */
    var isSearchOpen = false
    private var mAdapter: IssuesFragmentAdapter? = null
    /**
     * Kept so that a recreated view can hand the categories to its new adapter before the service
     * answers again.
     */
    private var mCategories: Categories? = null
    private var mSearchView: SearchView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Registered in onCreate and unregistered in onDestroy, so search events still arrive
        // while the view is destroyed and not yet rebuilt.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        changeActionBar(R.string.issues_title)
        val v = inflater.inflate(R.layout.issues_view, container, false)
        mPager = v.findViewById(R.id.viewPager)
        // The adapter is told only once, at view creation, whether a connection is available.
        mAdapter = IssuesFragmentAdapter(requireContext(), childFragmentManager, NetworkUtils.isConnectionAvailable(requireContext()))
        mPager!!.adapter = mAdapter
        v.findViewById<TabLayout>(R.id.sliding_tabs).setupWithViewPager(mPager)
        // Categories from an earlier load are applied at once; the request below may then replace
        // them.
        mCategories?.let { mAdapter!!.setCategories(it) }
        // With no service nothing is requested; a failure is only logged and leaves the tabs as
        // they were.
        FulfillmentService.getService()?.categories
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ categories ->
                mCategories = categories
                mAdapter?.setCategories(categories)
            }, { LogUtils.e(LOG_TAG, "Unable to get categories", it) })
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showPullToRefresh(true)
    }

    override fun onResume() {
        super.onResume()
        IssueManager.getInstance()?.updateProductList(false)
    }

    /**
     * Shows the tab of the given number (tabs 0 to 2 are all, my and downloaded issues, the
     * categories follow).
     */
    override fun doUpdateLib(categoryId: Int) {
        // Example: with tabs 0 to 2 fixed, categoryId 3 selects the first category tab.
        mPager?.currentItem = categoryId
    }

    /**
     * Lets the user pick the category to start in.
     */
    fun showCategoryPicker() {
        // Nothing is shown until the categories have loaded.
        val categories = mCategories?.categories ?: return
        val picker = FullScreenBrandImageOnLibrary.newInstance()
        picker.arguments = Bundle().apply {
            putStringArrayList(FullScreenBrandImageOnLibrary.CATEGORIES_DATA, ArrayList(categories.map { it.name }))
        }
        // The names go both into the arguments and straight to the picker, with this fragment
        // passed as the UpdateLib that receives the choice.
        picker.updateCategories(ArrayList(categories.map { it.name }), this)
        picker.show(requireActivity().supportFragmentManager, FullScreenBrandImageOnLibrary.FRAG_NAME)
    }

    fun onEventMainThread(event: SearchEvent) {
        isSearchOpen = event.searchIsOpen
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.restore) {
            IssueManager.getInstance()?.restorePurchases()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Restore is always shown; search is shown only when the brand enables it and a connection
        // is available while the menu is being prepared.
        menu.findItem(R.id.restore)?.isVisible = true
        val searchMenuItem = menu.findItem(R.id.search) ?: return
        if (resources.getBoolean(R.bool.brand_search_enabled) && NetworkUtils.isConnectionAvailable(requireContext())) {
            mSearchView = searchMenuItem.actionView as SearchView
            searchMenuItem.setOnActionExpandListener(IssuesFragmentOnActionExpandListener())
            mSearchView!!.queryHint = resources.getText(R.string.issues_search_hint)
            mSearchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String): Boolean {
                    // Stored in the companion so that the text survives the menu being rebuilt and
                    // can be put back below.
                    mSearchedstring = newText
                    IssueManager.getInstance()!!.filterProducts(newText)
                    return true
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    IssueManager.getInstance()!!.filterProducts(query)
                    // The filter has already run with this text on each change; clearing focus
                    // only takes the cursor out of the field.
                    mSearchView?.clearFocus()
                    return true
                }
            })
            // A query still active when the menu is rebuilt is shown again.
            if (!mSearchedstring.isNullOrEmpty()) {
                searchMenuItem.expandActionView()
                // Passing false sets the text without submitting it, so the filter from the
                // earlier typing is left in place.
                mSearchView!!.setQuery(mSearchedstring, false)
                mSearchView!!.clearFocus()
            }
            searchMenuItem.isVisible = true
        } else {
            searchMenuItem.isVisible = false
        }
    }

    override fun showPullToRefresh(value: Boolean) {
        (activity as AlvaVexActivity).enablePullTORefresh(value)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        private const val LOG_TAG = "IssuesFragment"
        /**
         * The library search's text, kept while the search is open.
         */
        var mSearchedstring: String? = null
    }
}
