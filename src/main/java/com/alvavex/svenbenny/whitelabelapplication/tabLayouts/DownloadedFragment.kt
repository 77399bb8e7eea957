/*
 * Shows the downloaded-titles tab as a grid of library items inside a layout at least one screen
 * tall, with most menu actions hidden and pull-to-refresh switched off. onCreate prepares login
 * preferences and asks for menu callbacks. onCreateView then builds the grid and passes those
 * preferences to childListItem to fill the adapter, so onCreate has to run first.
 * onActivityCreated and showPullToRefresh both cast the host to AlvaVexActivity to toggle
 * pull-to-refresh, and onPrepareOptionsMenu hides the host menu's actions.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.fragments.BaseFragment
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R

import java.util.ArrayList
import java.util.Objects
import java.util.TreeSet

class DownloadedFragment : BaseFragment() {

    private var mAdapter: LibraryTabChildAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var textView: TextView? = null
    var productData: ArrayList<LibraryTabChildItem>? = null
    private var linearLayout: LinearLayout? = null
    private var mSettingsMenuItem: MenuItem? = null
    private var mSearchMenuItem: MenuItem? = null
    var set: TreeSet<ProductInfo>? = null
    var mFilteredData: TreeSet<ProductInfo>? = null
    private var mLoginPreferences: LoginPreferences? = null
    var product: ProductInfo? = null

    companion object {
        private const val PLAY_STORE_SUBSCRIPTION_URL =
            "https://play.google.com/store/account/subscriptions"
    }

    /**
     * Disables pull-to-refresh once the host exists. requireNonNull throws a NullPointerException
     * with this message if the fragment has no activity, and the cast fails if the host is another
     * activity type.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (Objects.requireNonNull(
            activity,
            "null cannot be cast to non-null type com.alvavex.svenbenny.applib.AlvaVexActivity"
        ) as AlvaVexActivity).enablePullTORefresh(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the system never invokes onPrepareOptionsMenu for this fragment, so
        // the host's menu items would stay visible.
        setHasOptionsMenu(true)
        // Created here because onCreateView hands it to childListItem. With no activity,
        // LoginPreferences receives null.
        mLoginPreferences = LoginPreferences(activity?.applicationContext)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        changeActionBar(R.string.downloaded_title)
        val view = inflater.inflate(R.layout.library_issue_parent_item, container, false)
        val binding = view as ViewGroup
        linearLayout =
            binding.findViewById<View>(R.id.library_parent_layout) as LinearLayout
        recyclerView =
            binding.findViewById<View>(R.id.child_recyclerview) as RecyclerView
        textView = binding.findViewById<View>(R.id.parent_item_title) as TextView
        // The layout's title row is set to GONE, so it takes no space, and the action bar title
        // set above is the only heading.
        textView!!.visibility = View.GONE
        if (null != linearLayout)
            linearLayout!!.setBackgroundColor(resources.getColor(R.color.brand_background_color))

        val metrics = DisplayMetrics()
        // With no activity, metrics keeps its zero values and the minimum height set below becomes
        // 0.
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        if (null != linearLayout)
            // Setting the minimum height to the screen height keeps the brand background filling
            // the screen even when the grid holds only a few items.
            linearLayout!!.minimumHeight = metrics.heightPixels

        val gridLayoutManager =
            GridLayoutManager(activity, resources.getInteger(R.integer.library_grid_items))
        if (null != recyclerView) {
            recyclerView!!.layoutManager = gridLayoutManager
        }

        if (null != recyclerView) {
            // The decoration gets the same column count as the layout manager, so its spacing
            // follows the grid.
            recyclerView!!.addItemDecoration(
                SpacesItemDecoration(
                    resources.getInteger(
                        R.integer.library_grid_items
                    ), 20, true
                )
            )
        }

        // With no activity no adapter is built, and the grid is given a null adapter, so it shows
        // nothing.
        mAdapter = activity?.let {
            LibraryTabChildAdapter(
                it,
                childListItem(activity, mLoginPreferences), null
            )
        }
        if (null != recyclerView)
            recyclerView!!.adapter = mAdapter

        return binding
    }

    override fun showPullToRefresh(enable: Boolean) {
        (Objects.requireNonNull(
            activity,
            "null cannot be cast to non-null type com.alvavex.svenbenny.applib.AlvaVexActivity"
        ) as AlvaVexActivity).enablePullTORefresh(
            enable
        )
    }

    /**
     * Runs each time the menu is shown and hides every action this tab does not use. findItem
     * returns null for IDs the current menu lacks, which is why each item is null-checked.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        mSettingsMenuItem = menu.findItem(R.id.app_settings)
        mSearchMenuItem = menu.findItem(R.id.search)
        val searchActionItem = menu.findItem(R.id.searchActionItem)
        val tocActionItem = menu.findItem(R.id.tocActionItem)
        val playlistActionItem = menu.findItem(R.id.playlistActionItem)
        val shareActionItem = menu.findItem(R.id.shareActionItem)
        val articleShareItem = menu.findItem(R.id.share)
        val bookmarksActionItem = menu.findItem(R.id.bookmarksActionItem)
        val logoutActionItem = menu.findItem(R.id.logoutActionItem)
        val refreshActionItem = menu.findItem(R.id.refresh)
        if ((null != mSearchMenuItem) && (mSearchMenuItem != null)) {
            // Search is disabled as well as hidden.
            mSearchMenuItem!!.isVisible = false
            mSearchMenuItem!!.isEnabled = false
        }

        if (null != mSettingsMenuItem) {
            if (mSettingsMenuItem != null) {
                mSettingsMenuItem!!.isVisible = false
            }
        }

        if (null != searchActionItem) {
            searchActionItem.isVisible = false
        }

        if (null != shareActionItem) {
            shareActionItem.isVisible = false
        }
        if (null != articleShareItem) {
            articleShareItem.isVisible = false
        }

        if (null != tocActionItem) {
            tocActionItem.isVisible = false
        }

        if (null != playlistActionItem) {
            playlistActionItem.isVisible = false
        }

        if (null != bookmarksActionItem) {
            bookmarksActionItem.isVisible = false
        }
        if (null != logoutActionItem) {
            logoutActionItem.isVisible = false
        }
        if (null != refreshActionItem) {
            refreshActionItem.isVisible = false
        }
    }

}
