/*
 * A library tab that shows the shared product list in a grid under a header row. The subclass
 * supplies the adapter and the filter constraint. refresh copies the product list's filtered data
 * into the adapter, then runs the adapter's filter with that constraint. A data-set observer,
 * registered for the fragment's whole lifetime, reruns refresh on the UI thread after each change.
 * Search events switch the empty view's text and the adapter's search mode.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments.issues

import android.database.DataSetObserver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ProductList
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.adapters.BaseIssueGridViewAdapter
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssuesFragmentAdapter
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment
import com.alvavex.svenbenny.whitelabelapplication.views.LibraryHeader
import de.greenrobot.event.EventBus

/**
 * A tab of the library: the product list in a grid under a header, narrowed by the subclass's
 * constraint and refreshed whenever the product list changes.
 */
abstract class BaseIssueGridViewFragment<T> : Fragment(), IssuesFragmentAdapter.TitleFragment {
    var mTitle: String? = null
    lateinit var mIssueGridView: RecyclerView
    private var mAdapter: BaseIssueGridViewAdapter<T>? = null
    private var mNoDataView: RelativeLayout? = null

    /**
     * Called once per view creation, with the shared product list.
     */
    abstract fun createAdapter(products: ProductList): BaseIssueGridViewAdapter<T>

    /**
     * Handed to the adapter's filter on every refresh; null is passed through as it is.
     */
    abstract fun getConstraint(): T?

    abstract fun reachedListViewTop(reached: Boolean)

    override fun getTitle(): String? = mTitle

    /**
     * Refills the adapter from the product list's filtered data and applies the constraint.
     */
    private val mProductDataObserver = object : DataSetObserver() {
        override fun onChanged() {
            // Changes may be reported off the UI thread, so refresh is posted to it; with no
            // activity attached the change is dropped, and the next onCreateView refreshes anyway.
            activity?.runOnUiThread { refresh() }
        }
    }

    private fun refresh() {
        // Before the first view exists there is no adapter to fill.
        val adapter = mAdapter ?: return
        val products = IssueManager.getInstance()!!.productList
        // Clear and add run under the adapter's lock, so other code holding that lock never sees
        // the list half filled.
        synchronized(adapter.mLock) {
            adapter.clear()
            adapter.addAll(products.filteredData)
        }
        // The filter runs after the copy, so it sees the fresh data; Android's Filter delivers its
        // results asynchronously.
        adapter.filter.filter(getConstraint())
        adapter.headerView?.let { LibraryHeader.bind(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // Observed from onCreate to onDestroy, not only while the view exists.
        IssueManager.getInstance()!!.productList.registerDataSetObserver(mProductDataObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.issues_grid_view, container, false)
        mIssueGridView = view.findViewById(R.id.issues_grid)
        mNoDataView = view.findViewById(R.id.empty_view_folders)
        val adapter = createAdapter(IssueManager.getInstance()!!.productList)
        val layoutManager = GridLayoutManager(context, adapter.numColumns)
        // The header row spans the whole width.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Example: with numColumns 3, position 0 takes all 3 spans and each product takes 1,
            // giving three products per row below the header.
            override fun getSpanSize(position: Int): Int = if (position == 0) adapter.numColumns else 1
        }
        mIssueGridView.layoutManager = layoutManager
        adapter.headerView(inflater.inflate(R.layout.issues_list_header, mIssueGridView, false).also {
            it.findViewById<View>(R.id.issue_connection_pending_frame).visibility = View.GONE
            it.findViewById<View>(R.id.archiveButtonsLayout).visibility = View.GONE
        })
        val parent = parentFragment
        // Outside an IssuesFragment the tab always starts with search closed.
        adapter.searchOpen(parent is IssuesFragment && parent.isSearchOpen, mNoDataView!!)
        mIssueGridView.adapter = adapter
        mIssueGridView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // canScrollVertically(-1) is false when nothing lies above, which means the top is
                // reached; this is checked on each scroll state change.
                reachedListViewTop(!recyclerView.canScrollVertically(-1))
            }
        })
        // Assigned before refresh, which does nothing without an adapter.
        mAdapter = adapter
        refresh()
        return view
    }

    fun onEventMainThread(event: SearchEvent) {
        val adapter = mAdapter ?: return
        mNoDataView?.findViewById<TextView>(R.id.empty_view_text_folders)
            ?.setText(if (event.searchIsOpen) R.string.issues_search_empty else R.string.issues_search_default)
        // The non-null assertion expects onCreateView to have found the empty view; the adapter
        // check above only ensures the view was built.
        adapter.searchOpen(event.searchIsOpen, mNoDataView!!)
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        IssueManager.getInstance()!!.productList.unregisterDataSetObserver(mProductDataObserver)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
