/*
 * Shows a two-page library screen: a pager holds a library view page and a downloaded-issues page,
 * with the tab strip hidden. The pager adapter is built in onCreate and bound to the pager in
 * onCreateView. The selected page index is tracked so that search text filters the list of the
 * matching page. Menu preparation shows or hides search based on a brand flag and connectivity,
 * and it restores a query kept in a companion field that every instance shares. Attaching runs a
 * storage migration when a fulfillment service exists, and each resume refreshes the product list,
 * by user role when OAuth or OpenID is enabled.
 */
package com.alvavex.svenbenny.whitelabelapplication.libraryfolders

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.fragments.BaseFragment
import com.alvavex.svenbenny.applib.util.NetworkUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.whitelabelapplication.BuildConfig
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ManageOAuth
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.elmorro.ElMorroMigrator
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent
import de.greenrobot.event.EventBus

class LibraryFolderSectionFragment : BaseFragment() {
    private var mPager: ViewPager? = null
    /**
     * Index of the selected pager page. The query listener treats 0 as the library view and 1 as
     * downloaded issues. It is saved under PAGER_POSITION and read back in onCreate.
     */
    var currentPagerPosition = 0
    lateinit var libraryFragment: LibraryViewFragment
    lateinit var libraryFolderDownloadedIssues: LibraryFolderDownloadedIssues
    private var mAdapter: LibraryFolderSectionAdapter? = null
    private var mActivity: Activity? = null
    private var mSearchMenuItem: MenuItem? = null
    private var mSearchView: SearchView? = null
    private var mSettingsMenuItem: MenuItem? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showPullToRefresh(false)
        // mPager is assigned in onCreateView, which runs before onActivityCreated, so the non-null
        // assertion holds in the normal lifecycle. The listener only records the selected page.
        mPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                currentPagerPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException unless the host context is an Activity. This sets
        // mActivity before onCreate, which depends on it.
        mActivity = context as Activity
        val fulfillmentService = FulfillmentService.getService()
        if (fulfillmentService != null) {
            val libraryPath = fulfillmentService.storagePath
            // The migration runs on every attach when the service exists. The assertion throws if
            // that service reports a null storage path.
            val migrator = ElMorroMigrator(context, libraryPath!!)
            migrator.migrate()
        }
    }

    /**
     * Expanding posts SearchEvent(true) on the default EventBus and collapsing posts
     * SearchEvent(false). Clearing the shared query on collapse stops the next
     * onPrepareOptionsMenu from expanding search again.
     */
    private val mOnActionExpandListener: MenuItem.OnActionExpandListener =
        object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                EventBus.getDefault().post(SearchEvent(true))
                return true // Return true to expand action view
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                EventBus.getDefault().post(SearchEvent(false))
                mSearchedstring = null
                return true // Return true to collapse action view
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // With no saved state the position keeps its default of 0, the library view page.
        if (savedInstanceState != null) {
            currentPagerPosition = savedInstanceState
                .getInt(PAGER_POSITION, 0)
        }
        libraryFragment = LibraryViewFragment()
        libraryFolderDownloadedIssues = LibraryFolderDownloadedIssues()
        // The adapter is given both child fragments created just above, and the query listener
        // filters those same instances first.
        mAdapter = LibraryFolderSectionAdapter(
            mActivity!!,
            childFragmentManager,
            libraryFragment, libraryFolderDownloadedIssues
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        changeActionBar(R.string.issues_title)
        val v = inflater.inflate(
            R.layout.issues_view, container,
            false
        )
        mPager = v.findViewById(R.id.viewPager)
        val tabs = v
            .findViewById<TabLayout>(R.id.sliding_tabs)
        // Only the tab strip is hidden. The pager still holds both pages.
        tabs.visibility = View.GONE
        mPager!!.adapter = mAdapter
        return v
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.restore) {
            // The click is consumed even when no IssueManager instance exists and nothing is
            // restored.
            if (IssueManager.getInstance() != null) {
                IssueManager.getInstance()!!.restorePurchases()
            }
            return true
        } else if (itemId == R.id.manage_subscriptions) {
            // Opens the Play Store subscription management page through an ACTION_VIEW intent.
            val subscriptionPageIntent = Intent(
                Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_SUBSCRIPTION_URL)
            )
            startActivity(subscriptionPageIntent)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        mSettingsMenuItem = menu.findItem(R.id.app_settings)
        mSearchMenuItem = menu.findItem(R.id.search)
        val searchItem = menu.findItem(R.id.searchActionItem)
        val tocItem = menu.findItem(R.id.tocActionItem)
        val playlistMenuItem = menu.findItem(R.id.playlistActionItem)
        val shareMenuItem = menu.findItem(R.id.shareActionItem)
        val bookmarkMenuItem = menu.findItem(R.id.bookmarksActionItem)
        val logoutItem = menu.findItem(R.id.logoutActionItem)
        val refreshMenuItem = menu.findItem(R.id.refresh)
        // Search is offered only when brand_search_enabled is true and a connection is available.
        // For example, with the flag true but offline, the item is hidden and disabled.
        if (mSearchMenuItem != null) {
            if (resources.getBoolean(R.bool.brand_search_enabled)) {
                if (NetworkUtils.isConnectionAvailable(activity!!)) {
                    mSearchView = mSearchMenuItem!!.actionView as SearchView
                    mSearchMenuItem!!.setOnActionExpandListener(
                        mOnActionExpandListener
                    )
                    // The listeners are set before setQuery, so the restored query below reaches
                    // onQueryTextChange and, since submit is true, onQueryTextSubmit as well.
                    mSearchView!!.setOnQueryTextListener(mOnQueryTextListener)
                    mSearchView!!.queryHint = resources.getText(R.string.issues_search_hint)
                    // A non-empty stored query re-expands search and submits it again. clearFocus
                    // then takes focus off the search field.
                    if (mSearchedstring != null && !mSearchedstring!!.isEmpty()) {
                        mSearchMenuItem!!.expandActionView()
                        mSearchView!!.setQuery(mSearchedstring, true)
                        mSearchView!!.clearFocus()
                    }
                    mSearchMenuItem!!.isVisible = true
                    mSearchMenuItem!!.isEnabled = true
                } else {
                    mSearchMenuItem!!.isVisible = false
                    mSearchMenuItem!!.isEnabled = false
                }
            } else {
                mSearchMenuItem!!.isVisible = false
                mSearchMenuItem!!.isEnabled = false
            }
        }
        if (mSettingsMenuItem != null) {
            // The settings item is visible only in the "google" flavor with show_store_menu true.
            // A null activity or null resources compares unequal to true, which gives false.
            val showPlayStoreItem = BuildConfig.FLAVOR == "google" && activity?.resources?.getBoolean(
                R.bool.show_store_menu
            ) == true
            mSettingsMenuItem!!.isVisible = showPlayStoreItem
        }

        // Hide these menu items always in library screen
        if (searchItem != null) searchItem.isVisible = false
        if (shareMenuItem != null) shareMenuItem.isVisible = false
        if (tocItem != null) tocItem.isVisible = false
        if (playlistMenuItem != null) playlistMenuItem.isVisible = false
        if (bookmarkMenuItem != null) bookmarkMenuItem.isVisible = false
        if (logoutItem != null) logoutItem.isVisible = false
        if (refreshMenuItem != null) refreshMenuItem.isVisible = false
        // and show the store's, which it handles
        menu.findItem(R.id.restore)?.isVisible = true
        menu.findItem(R.id.manage_subscriptions)?.isVisible = true
    }

    private val mOnQueryTextListener: SearchView.OnQueryTextListener =
        object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Routes the text to the list of the visible page. When the held fragment has no
                // adapter yet, the fragment kept on the adapter's companion is tried instead.
                // Positions other than 0 or 1 filter nothing, and the text change is always
                // reported as handled.
                if (currentPagerPosition == 0) {
                    if (libraryFragment.fragAdapter() != null) {
                        (libraryFragment).fragAdapter()!!
                            .filter.filter(newText)
                    } else {
                        val frag = LibraryFolderSectionAdapter.Companion.libFrag
                        if (frag != null) {
                            if (frag.fragAdapter() != null) {
                                frag.fragAdapter()!!.filter.filter(newText)
                            }
                        }
                    }
                } else if (currentPagerPosition == 1) {
                    if ((libraryFolderDownloadedIssues).fragAdapter() != null) {
                        (libraryFolderDownloadedIssues).fragAdapter()!!
                            .filter.filter(newText)
                    } else {
                        val frag = LibraryFolderSectionAdapter.Companion.downloadedFrag
                        if (frag != null) {
                            if (frag.fragAdapter() != null) {
                                frag.fragAdapter()!!.filter.filter(newText)
                            }
                        }
                    }
                }
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Unlike the other IssueManager calls here, this one asserts non-null and throws
                // if no instance exists.
                IssueManager.getInstance()!!.filterProducts(query)
                mSearchView?.clearFocus()
                return true
            }
        }

    override fun onResume() {
        super.onResume()
        // Role-based refresh needs OAuth or OpenID enabled and a non-null role. For example, with
        // OAuth enabled but no role, control falls to updateProductList(true).
        val isOAuthOrOpenIDEnabled = activity!!.resources.getBoolean(R.bool.app_enable_oauth) ||
                activity!!.resources.getBoolean(R.bool.app_enable_open_id)
        if (isOAuthOrOpenIDEnabled && ManageOAuth.getInstance(activity?.applicationContext)
                .oAuthUserRole() != null
        ) {
            if (IssueManager.getInstance() != null) {
                IssueManager.getInstance()!!.updateProductListWithRole(
                    ManageOAuth.getInstance(activity?.applicationContext).oAuthUserRole(), null,
                    null
                )
            }
        } else {
            IssueManager.getInstance()?.updateProductList(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the page index so that onCreate can restore it after the fragment is recreated.
        outState.putInt(PAGER_POSITION, currentPagerPosition)
    }

    /**
     * The argument is ignored, so pull-to-refresh is always disabled. The host activity must be a
     * AlvaVexActivity.
     */
    override fun showPullToRefresh(isVisible: Boolean) {
        (activity as AlvaVexActivity?)!!.enablePullTORefresh(false)
    }

    companion object {
        private const val PLAY_STORE_SUBSCRIPTION_URL =
            "https://play.google.com/store/account/subscriptions"
        const val PAGER_POSITION = "pager_position"
        /**
         * Shared by all instances of this fragment, so a query kept here outlives a single
         * instance. Collapsing the search item sets it back to null.
         */
        var mSearchedstring: String? = null
    }
}
