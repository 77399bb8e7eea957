/*
 * Builds the library screen: a ViewPager of tab fragments driven by a TabLayout, plus an options
 * menu for restoring purchases, managing subscriptions and sharing the app's store link. The tab
 * set is built once in onCreateView from the "rss_feed_url" argument. It can be built again when
 * an OpenRssFeed event arrives on the default EventBus, but only if no URL came from the
 * arguments. The fragment registers with the bus in onCreate and unregisters in onDestroy, so
 * events are delivered only between those two calls.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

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
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerTabStrip
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.fragments.BaseFragment
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.elmorro.ElMorroMigrator
import com.alvavex.svenbenny.whitelabelapplication.events.OpenRssFeed
import de.greenrobot.event.EventBus

class LibraryTabSectionFragment : BaseFragment() {

    var mTabLayout: TabLayout? = null
    private var mPager: ViewPager? = null
    private var mActivity: Activity? = null
    /**
     * URL taken from the arguments in onCreateView; while it is null, the OpenRssFeed handler is
     * allowed to rebuild the tabs with a URL delivered later.
     */
    private var mRssFeedUrl: String? = null

    /**
     * Builds a store details link by appending the host package name; it is used as the share
     * text, and the package part becomes "null" if no activity is attached.
     */
    private fun marketUrl(): String? {
        if ("google" == "google") {
            return "http://play.google.com/store/apps/details?id=" + activity?.packageName
        } else if ("google" == "amazon") {
            return "http://www.amazon.com/gp/mas/dl/android?p=" + activity?.packageName
        }

        return null
    }

    /**
     * With a URL there are two tabs, library then latest stories; without one there is only the
     * library tab. The titles and fragments share positions, so index 0 of each list goes
     * together.
     */
    private fun setTabs(rssFeedUrl: String?) {
        val mFragmentTabs = ArrayList<Fragment>()
        val mTabTitles = ArrayList<String>()
        val tabLayoutAdapter: TabProductAdapter

        if (rssFeedUrl != null) {
            mTabTitles.add(resources.getString(R.string.library_title))
            mTabTitles.add(resources.getString(R.string.latest_stories_title))
            mFragmentTabs.add(LibraryTabLayout())
            mFragmentTabs.add(LatestStoriesTabLayout.newInstance(rssFeedUrl))
            @Suppress("DEPRECATION")
            tabLayoutAdapter = TabProductAdapter(childFragmentManager, mTabTitles, mFragmentTabs)
        } else {
            mTabTitles.add(resources.getString(R.string.library_title))
            mFragmentTabs.add(LibraryTabLayout())
            @Suppress("DEPRECATION")
            tabLayoutAdapter = TabProductAdapter(childFragmentManager, mTabTitles, mFragmentTabs)
        }
        mPager!!.adapter = tabLayoutAdapter
        // Keeping every page offscreen (one or two here) stops the pager from destroying the other
        // tab's fragment when it is not visible.
        mPager!!.offscreenPageLimit = tabLayoutAdapter.count
        // The TabLayout and the pager are linked in both directions: swiping updates the selected
        // tab, and selecting a tab moves the pager, with a null tab falling back to page 0.
        mTabLayout!!.setupWithViewPager(mPager)
        mPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mTabLayout))
        mTabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                mPager!!.currentItem = tab?.position ?: 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The override below ignores this argument and always turns pull-to-refresh off on the
        // host activity.
        showPullToRefresh(false)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.mActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Registration is needed for onEventMainThread to receive OpenRssFeed; it is paired with
        // the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        changeActionBar(R.string.brand_app_name)

        // Reading resources needs an attached host, so auto-delete is only reset when the activity
        // is present and the brand flag is on.
        if (activity != null) {
            if (resources.getBoolean(R.bool.brand_enable_auto_remove_issue)) {
                IssueManager.getInstance()!!.setAutoDeleteExecuting(false)
            }
        }

        mRssFeedUrl = arguments?.getString("rss_feed_url")

        val rootView = inflater.inflate(R.layout.issues_view, container, false)
        mPager = rootView.findViewById<View>(R.id.viewPager) as ViewPager
        val tabStrip = rootView.findViewById<View>(R.id.tab_strip) as PagerTabStrip
        // The PagerTabStrip in the shared layout is hidden, and the TabLayout below serves as the
        // only tab header.
        tabStrip.visibility = View.GONE
        mTabLayout = rootView.findViewById(R.id.sliding_tabs) as TabLayout
        mTabLayout?.setTabIndicatorFullWidth(true)

        setTabs(mRssFeedUrl)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    // RSS feed Url come asynchronously
    fun onEventMainThread(openRssFeed: OpenRssFeed) {
        // Rebuilds the tabs only when the arguments gave no URL and the event carries one, so a
        // URL passed at creation is never replaced.
        if (mRssFeedUrl == null && openRssFeed.url != null) {
            setTabs(openRssFeed.url)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.restore) {
            IssueManager.getInstance()?.restorePurchases()
            return true
        } else if (id == R.id.manage_subscriptions) {
            val intent = Intent(Intent.ACTION_VIEW)
            // Opens the store's subscription management page through any app that handles
            // ACTION_VIEW for this URL.
            intent.data = Uri.parse(PLAY_STORE_SUBSCRIPTION_URL)
            startActivity(intent)
            return true
        } else if (id == R.id.share) {
            val appConfig = FulfillmentService.getService()?.mAppConfig
            if (appConfig != null) {
                if (appConfig.isSharingEnabled) {
                    val mActivity = activity
                    if (mActivity != null) {
                        ShareCompat.IntentBuilder.from(mActivity)
                            .setType("text/plain")
                            .setChooserTitle("Share Url")
                            .setText(marketUrl())
                            .startChooser()
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Items are looked up by id and may be absent from the current menu, so each one is
        // null-checked or accessed with ?. before it is changed.
        val mOverflowOption = menu.findItem(R.id.app_settings)
        val mSearch = menu.findItem(R.id.search)
        val mSearchActionItem = menu.findItem(R.id.searchActionItem)
        val mTocActionItem = menu.findItem(R.id.tocActionItem)
        val mPlaylistActionItem = menu.findItem(R.id.playlistActionItem)
        val mShareActionItem = menu.findItem(R.id.shareActionItem) // article share option
        val mShare = menu.findItem(R.id.share) // open issue share option
        val bookmarksActionItem = menu.findItem(R.id.bookmarksActionItem)
        val logoutActionItem = menu.findItem(R.id.logoutActionItem)
        val refreshActionItem = menu.findItem(R.id.refresh)

        if (mSearch != null) {
            mSearch.isVisible = false
            mSearch.isEnabled = false
        }

        if (mOverflowOption != null) {
            // The settings overflow shows only when the brand id is neither "acme-test-brand" nor
            // "acme-digital-showcase" and the show_store_menu flag is true; for example, brand
            // "acme-test-brand" hides it whatever the flag says.
            mOverflowOption.isVisible = (resources.getString(R.string.brand_id) != "acme-test-brand" && resources.getString(R.string.brand_id) != "acme-digital-showcase"
                    && ("google" == "google" && activity?.resources?.getBoolean(R.bool.show_store_menu) == true))
        }
        mSearchActionItem?.isVisible = false // remove magazine search icon
        mShareActionItem?.isVisible = false
        mTocActionItem?.isVisible = false
        mPlaylistActionItem?.isVisible = false
        bookmarksActionItem?.isVisible = false
        logoutActionItem?.isVisible = false
        refreshActionItem?.isVisible = false
        // Restore and manage subscriptions are forced visible on this screen, unlike the
        // article-level items hidden above.
        menu.findItem(R.id.restore)?.isVisible = true
        menu.findItem(R.id.manage_subscriptions)?.isVisible = true

        val appConfig = FulfillmentService.getService()?.mAppConfig
        // Share visibility follows the app config's sharing flag, and its icon is tinted with the
        // brand color; if there is no config, the item is left as the menu inflated it.
        if (mShare != null && appConfig != null) {
            mShare.isVisible = appConfig.isSharingEnabled
            val iconMenu = mShare.icon
            if (activity != null) {
                val color = ContextCompat.getColor(activity!!.applicationContext, R.color.brand_color)
                iconMenu?.let {
                    DrawableCompat.setTint(iconMenu, color)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This cast requires the context to be an Activity; any other context type throws.
        this.mActivity = context as Activity?

        val service = FulfillmentService.getService()
        if (service != null) {
            val storagePath = service.storagePath
            // The storage migration runs on every attach while the fulfillment service exists, and
            // it requires the service's storagePath to be non-null, or !! throws.
            ElMorroMigrator(context, storagePath!!).migrate()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun showPullToRefresh(showPullToRefresh: Boolean) {
        (activity as AlvaVexActivity).enablePullTORefresh(false)
    }

    companion object {
        private const val PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions"
    }
}
