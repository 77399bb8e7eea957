package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.database.DataSetObserver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.views.LibraryHeader

/**
 * The library tab of the new UI: under the library header, one row per category (subscriptions,
 * unpublished issues, the backend's categories, then the issues of no category), each a
 * horizontal list of its issues. The loader shows until the first issue is bound.
 */
class LibraryTabLayout : Fragment() {
    private var mRecyclerView: RecyclerView? = null
    private var mLoaderView: View? = null
    private var mHeaderView: View? = null
    private var mViewModel: TabLayoutViewModel? = null
    private val mScrollStateHolder = ScrollStateHolder()
    /**
     * The filtered products' ids as last shown; the same ids in the same order mean no new fetch.
     */
    private var mShownIssueIds: List<Long>? = null

    /**
     * The rows are made from the products, so they are fetched again when the library's products
     * change (not when only their states do).
     */
    private val mProductDataObserver = object : DataSetObserver() {
        override fun onChanged() {
            // The lists are compared in order, so products reordered count as a change.
            val ids = IssueManager.getInstance()!!.productList.filteredData.map { it.id }
            if (ids != mShownIssueIds) {
                mShownIssueIds = ids
                // Only on the UI thread, and not while detached.
                activity?.runOnUiThread { mViewModel?.data }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        IssueManager.getInstance()!!.productList.registerDataSetObserver(mProductDataObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.library_tab_layout, container, false)
        mRecyclerView = view.findViewById(R.id.library_recycler_view)
        mLoaderView = view.findViewById(R.id.library_loader)
        mRecyclerView!!.layoutManager = LinearLayoutManager(activity)
        mHeaderView = inflater.inflate(R.layout.issues_list_header, mRecyclerView, false).also {
            it.findViewById<View>(R.id.issue_connection_pending_frame).visibility = View.GONE
            it.findViewById<View>(R.id.archiveButtonsLayout).visibility = View.GONE
        }
        // Set before observing, so that a first notice with the same products starts no second
        // fetch.
        mShownIssueIds = IssueManager.getInstance()!!.productList.filteredData.map { it.id }
        mViewModel = ViewModelProviders.of(this).get(TabLayoutViewModel::class.java)
        // Observed with the view's lifecycle, so a rebuilt view does not keep the old view's
        // observer.
        mViewModel!!.data.observe(viewLifecycleOwner, Observer { parentItems ->
            mHeaderView?.let { LibraryHeader.bind(it) }
            // Each emission gets a new adapter. The same mScrollStateHolder goes to each, so
            // whatever it holds outlives every adapter.
            val adapter = LibraryTabParentAdapter(requireActivity(), parentItems, mLoaderView, mScrollStateHolder)
            adapter.headerView(mHeaderView)
            mRecyclerView!!.adapter = adapter
        })
        return view
    }

    override fun onDestroy() {
        IssueManager.getInstance()!!.productList.unregisterDataSetObserver(mProductDataObserver)
        super.onDestroy()
    }
}
