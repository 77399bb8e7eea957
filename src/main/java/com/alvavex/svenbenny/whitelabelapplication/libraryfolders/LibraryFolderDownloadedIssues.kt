/*
 * Shows the product's issues as a list, rebuilding a sorted adapter from the shared IssueManager
 * product list each time that list or a downloaded-issues event signals a change. onCreate
 * registers the fragment with EventBus and as a data observer on the product list, and onDestroy
 * removes both registrations; onCreateView builds the list, header and empty view and then fills
 * the list. displayData picks the source list by network state, may swap items for their
 * ManageOAuth local copies, and hands the result to a new adapter. A scroll listener turns the
 * host activity's pull-to-refresh on only while the list is scrolled to its very top.
 */
package com.alvavex.svenbenny.whitelabelapplication.libraryfolders

import android.app.Activity
import android.content.Context
import android.database.DataSetObserver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.util.NetworkUtils
import com.alvavex.svenbenny.mibkit.events.DownloadedIssuesEvent
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ManageOAuth
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.ProductInfoComparator
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener

import de.greenrobot.event.EventBus

import java.util.ArrayList
import java.util.TreeSet

class LibraryFolderDownloadedIssues : Fragment() {
    fun fragAdapter(): LibraryFolderDownloadedIssuesAdapter? {
        return this.mAdapter
    }

    /**
     * Created once per fragment, so the same instance is passed to both register in onCreate and
     * unregister in onDestroy.
     */
    private val mProductDataObserver: DataSetObserver = ProductDataObserver(this)

    /**
     * Holds the fragment so that any change reported by the product list reloads the displayed
     * issues.
     */
    private class ProductDataObserver internal constructor(private val issues: LibraryFolderDownloadedIssues) :
        DataSetObserver() {
        override fun onChanged() {
            super.onChanged()
            // run() executes the lambda on the calling thread, so displayData runs synchronously
            // on whichever thread notified the observer; the adapter itself is attached through
            // runOnUiThread inside displayData.
            val displayThread: Thread = Thread { issues.displayData() }
            displayThread.run()
        }
    }

    private var mIssueGridView: ListView? = null
    private var mAdapter: LibraryFolderDownloadedIssuesAdapter? =
        null

    private var mActivity: Activity? = null
    private var mLoginPreferences: LoginPreferences? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is kept as an Activity because displayData builds the adapter with it and the
        // scroll listener casts it to AlvaVexActivity.
        this.mActivity = context as Activity?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check avoids registering twice for the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // From here on, every change to the shared product list calls displayData, even before
        // onCreateView has created the list; in that case the adapter is built but not attached.
        IssueManager.getInstance()!!.productList.registerDataSetObserver(
            this.mProductDataObserver
        )
        mLoginPreferences = LoginPreferences(activity?.applicationContext)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: ViewGroup =
            inflater.inflate(R.layout.folder_list_view, container, false) as ViewGroup
        this.mIssueGridView = view.findViewById<View>(R.id.store_library_folders) as ListView
        val scrollListnerCustom = ScrollListnerCustom()
        mIssueGridView!!.setOnScrollListener(
            scrollListnerCustom
        )
        this.mIssueGridView!!.setOnScrollListener(
            scrollListnerCustom
        )
        val emptyView: View? = view.findViewById(R.id.empty_view_folders)
        this.mIssueGridView!!.emptyView = emptyView
        // The header's connecting frame, archive button layout and archive button are all hidden;
        // the header is kept only for its space at the top of the list.
        this.mHeaderView = inflater.inflate(R.layout.issues_list_header, null, false).also {
            this.mConnectingView = it.findViewById(R.id.issue_connection_pending_frame)
            this.mConnectingView!!.visibility = View.GONE
            this.mArchiveButtonLayout = it.findViewById(R.id.archiveButtonsLayout)
            this.mArchiveButtonLayout!!.visibility = View.GONE
            this.mArchiveButtonView = it.findViewById(R.id.featured_content_archive_button)
            this.mArchiveButtonView!!.visibility = View.GONE
        }
        if (this.mHeaderView != null) {
            this.mIssueGridView!!.addHeaderView(this.mHeaderView)
        }
        if (emptyView != null) {
            val emptyViewText: TextView =
                emptyView.findViewById<View>(R.id.empty_view_text_folders) as TextView
            val parent: Fragment? = getParentFragment()
            // The empty text depends on whether the parent IssuesFragment has its search open, so
            // an empty result reads differently while searching.
            if ((parent is IssuesFragment) && parent.isSearchOpen == true) {
                emptyViewText.setText(R.string.issues_search_empty)
            } else {
                emptyViewText.setText(R.string.issues_search_default)
            }
        }
        // Called after the header is added so the first adapter is attached to a list that already
        // has its header.
        displayData()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        IssueManager.getInstance()!!.productList.unregisterDataSetObserver(
            this.mProductDataObserver
        )
    }

    /**
     * EventBus calls this on the main thread; only events whose mDownloadedIssuesButton is 1
     * reload the list, other values are ignored.
     */
    fun onEventMainThread(event: DownloadedIssuesEvent) {
        if (event.mDownloadedIssuesButton == 1) {
            displayData()
        }
    }

    private var mHeaderView: View? =
        null
    private var mConnectingView: View? =
        null
    private var mArchiveButtonView: View? =
        null
    private var mArchiveButtonLayout: View? =
        null

    /**
     * Both onAttach overloads store the host activity, which must be a AlvaVexActivity for the
     * scroll listener's casts to succeed.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.mActivity = activity
    }

    /**
     * Updates the empty-view text when search opens or closes; does nothing while the fragment has
     * no view.
     */
    fun onEventMainThread(event: SearchEvent) {
        val view: View? = getView()
        if (view != null) {
            val emptyViewText: TextView =
                view.findViewById<View>(R.id.empty_view_text_folders) as TextView
            if (event.searchIsOpen) {
                emptyViewText.setText(R.string.issues_search_empty)
            } else {
                emptyViewText.setText(R.string.issues_search_default)
            }
        }
    }

    /**
     * Builds the list from scratch on every call: online it walks filteredData and keeps only
     * items in STATE_READY, offline it walks the whole product list with no state check. When
     * OAuth or OpenID is enabled and a user role is stored, each item is replaced by its
     * ManageOAuth local issue and dropped if that is null; otherwise the item is added as is.
     * Requires a non-null context and activity.
     */
    fun displayData() {
        val productInfos: MutableList<ProductInfo> = ArrayList()
        // The TreeSet sorts with the shared comparator and keeps only one of any items it judges
        // equal, so duplicates never reach the adapter.
        val treeSet: TreeSet<ProductInfo> =
            TreeSet(sProductInfoComparator)
        if (NetworkUtils.isConnectionAvailable(context!!)) {
            for (productInfo: ProductInfo in IssueManager.getInstance()!!.productList.filteredData) {
                if (productInfo.state == ProductInfo.STATE_READY) {
                    if (resources.getBoolean(R.bool.app_enable_oauth) || resources.getBoolean(
                            R.bool.app_enable_open_id
                        )
                    ) {
                        if (mLoginPreferences?.oauthUserRole != null) {
                            if (ManageOAuth.getInstance(
                                    activity?.applicationContext
                                ).getLocalIssues(productInfo) != null
                            ) {
                                treeSet.add(
                                    ManageOAuth.getInstance(
                                        activity?.applicationContext
                                    ).getLocalIssues(productInfo)!!
                                )
                            }
                        } else {
                            treeSet.add(productInfo)
                        }
                    } else {
                        treeSet.add(productInfo)
                    }
                }
            }
        } else {
            for (productInfo2: ProductInfo in IssueManager.getInstance()!!.productList) {
                if (resources.getBoolean(R.bool.app_enable_oauth) || resources.getBoolean(
                        R.bool.app_enable_open_id
                    )
                ) {
                    if (mLoginPreferences?.oauthUserRole != null) {
                        if (ManageOAuth.getInstance(
                                activity?.applicationContext
                            ).getLocalIssues(productInfo2) != null
                        ) {
                            treeSet.add(
                                ManageOAuth.getInstance(
                                    activity?.applicationContext
                                ).getLocalIssues(productInfo2)!!
                            )
                        }
                    } else {
                        treeSet.add(productInfo2)
                    }
                } else {
                    treeSet.add(productInfo2)
                }
            }
        }
        productInfos.addAll(treeSet)
        // A new adapter replaces the old one each time, so no state in the previous adapter
        // survives a reload.
        this.mAdapter = LibraryFolderDownloadedIssuesAdapter(
            mActivity!!,
            productInfos
        )
        this.mAdapter!!.setNumColumns(this.mActivity!!.resources.getInteger(R.integer.library_grid_items))
        // When the view is not yet created the adapter is still kept and returned by fragAdapter,
        // but not shown.
        if (mIssueGridView != null) {
            activity!!.runOnUiThread {
                mIssueGridView!!.adapter = mAdapter
            }
        }
    }

    /**
     * Wraps the image loader's pause-on-scroll behaviour, which pauses loading during a fling but
     * not during a touch scroll, and adds the pull-to-refresh toggle.
     */
    inner class ScrollListnerCustom :
        PauseOnScrollListener(ImageLoader.getInstance(), false, true) {
        override fun onScroll(
            view: AbsListView?,
            firstVisibleItem: Int,
            visibleItemCount: Int,
            totalItemCount: Int
        ) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount)
            // Pull-to-refresh is allowed only when the first row is visible and its top sits at 0,
            // or when no child exists yet; any other position turns it off.
            if (firstVisibleItem == 0) {
                if ((mIssueGridView!!.getChildAt(0)?.top
                        ?: 0) == 0 + (mIssueGridView!!.headerViewsCount * 0)
                ) {
                    (mActivity as AlvaVexActivity).enablePullTORefresh(true)
                } else {
                    (mActivity as AlvaVexActivity).enablePullTORefresh(false)
                }
            } else {
                (mActivity as AlvaVexActivity).enablePullTORefresh(false)
            }
        }

        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            super.onScrollStateChanged(view, scrollState)
        }
    }

    companion object {

        private val LOG_TAG: String = "LibraryFolderDownloadedIssues"
        /**
         * One comparator shared by every instance, fixing the order of the issues in the list.
         */
        private val sProductInfoComparator: ProductInfoComparator =
            ProductInfoComparator()
    }
}
