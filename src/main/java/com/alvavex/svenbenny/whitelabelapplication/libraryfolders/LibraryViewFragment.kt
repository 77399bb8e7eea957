/*
 * Builds a flat list of rows for a ListView from the issue manager's folder list. Each folder
 * becomes a name row, followed by the cards of its issues found in the product list's filtered
 * data, then by its sub-folders in the same way. Any entry that is not a folder is added as it
 * stands. The rows are rebuilt with a fresh adapter on view creation and whenever the folder list
 * or the product list reports a change. The adapter's filter matches folder names and issue titles
 * against the text.
 */
package com.alvavex.svenbenny.whitelabelapplication.libraryfolders

import android.app.Activity
import android.database.DataSetObserver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.serviceplus.pojos.Folders
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.views.LibraryHeader
import com.alvavex.svenbenny.whitelabelapplication.views.ProductPreviewItemView
import java.util.Locale

/**
 * Page 0 of the folder library: under the library header, each folder with its issues and its
 * sub-folders, then the issues that no folder holds (IssueManager.folderList). It is shown again
 * whenever the folders or the products change.
 */
class LibraryViewFragment : Fragment() {
    private var mListView: ListView? = null
    private var mHeaderView: View? = null
    private var mAdapter: FolderAdapter? = null

    /**
     * Returns the adapter from the last build; displayData replaces it, so a filter applied
     * through it lasts only until the next rebuild.
     */
    fun fragAdapter(): FolderAdapter? {
        return mAdapter
    }

    private val mDataObserver = object : DataSetObserver() {
        override fun onChanged() {
            // Posted to the UI thread; with no activity attached the change is dropped, and the
            // next onCreateView rebuilds anyway.
            activity?.runOnUiThread { displayData() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both lists feed the rows, so a change in either one rebuilds them; both are unregistered
        // in onDestroy.
        IssueManager.getInstance()!!.folderList.registerDataSetObserver(mDataObserver)
        IssueManager.getInstance()!!.productList.registerDataSetObserver(mDataObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.folder_list_view, container, false)
        mListView = view.findViewById(R.id.store_library_folders)
        mListView!!.emptyView = view.findViewById(R.id.empty_view_folders)
        mHeaderView = inflater.inflate(R.layout.issues_list_header, mListView, false).also {
            it.findViewById<View>(R.id.issue_connection_pending_frame).visibility = View.GONE
            it.findViewById<View>(R.id.archiveButtonsLayout).visibility = View.GONE
            // The header is added before displayData sets any adapter.
            mListView!!.addHeaderView(it)
        }
        displayData()
        return view
    }

    override fun onDestroy() {
        IssueManager.getInstance()!!.folderList.unregisterDataSetObserver(mDataObserver)
        IssueManager.getInstance()!!.productList.unregisterDataSetObserver(mDataObserver)
        super.onDestroy()
    }

    fun displayData() {
        // Before the view exists there is nothing to fill; the next onCreateView builds the rows.
        val listView = mListView ?: return
        mHeaderView?.let { LibraryHeader.bind(it) }
        val rows = ArrayList<Any>()
        // Example: folder A holding issues 1 and 2, with sub-folder B holding issue 3, gives the
        // rows A, 1, 2, B, 3, if all three issues are in the filtered data.
        for (item in IssueManager.getInstance()!!.folderList.data) {
            if (item is Folders) {
                addFolder(rows, item.name, item.issue_ids, item.sub_folders)
            } else {
                rows.add(item)
            }
        }
        // A new adapter each time starts unfiltered, so any filter text applied to the previous
        // one is lost.
        mAdapter = FolderAdapter(requireActivity(), rows)
        listView.adapter = mAdapter
    }

    /**
     * A folder's row, its issues that the library shows, then its sub-folders the same way.
     */
    private fun addFolder(rows: MutableList<Any>, name: String?, issueIds: List<Long>?, subFolders: List<Folders.SubFolders>?) {
        rows.add(FolderRow(name))
        for (id in issueIds.orEmpty()) {
            // Issues missing from the filtered data are skipped, so a folder may show only its
            // name row.
            IssueManager.getInstance()!!.productList.getProductItemFromFilteredData(id, 0)?.let { rows.add(it) }
        }
        for (subFolder in subFolders.orEmpty()) {
            // Recurses once for each nesting level, so the rows follow the depth-first order of
            // the folders.
            addFolder(rows, subFolder.name, subFolder.issue_ids, subFolder.sub_folders)
        }
    }

    /**
     * Marks a folder's name row among the product rows.
     */
    class FolderRow(val name: String?)

    /**
     * The folder rows and the issues' cards; its filter keeps the rows whose folder name or issue
     * title holds the text.
     */
    class FolderAdapter(private val mActivity: Activity, private val mRows: List<Any>) : BaseAdapter(), Filterable {
        private var mShown: List<Any> = mRows

        override fun getCount(): Int = mShown.size

        override fun getItem(position: Int): Any = mShown[position]

        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * Two view types keep a recycled folder row from being handed to an issue row, and the
         * reverse.
         */
        override fun getViewTypeCount(): Int = 2

        /**
         * Type 0 is a folder row and type 1 an issue card.
         */
        override fun getItemViewType(position: Int): Int = if (mShown[position] is FolderRow) 0 else 1

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = mShown[position]
            if (row is FolderRow) {
                val view = convertView ?: LayoutInflater.from(mActivity).inflate(R.layout.folder_item, parent, false)
                view.findViewById<TextView>(R.id.folder_name).text = row.name
                return view
            }
            val view = convertView ?: LayoutInflater.from(mActivity).inflate(R.layout.issue_preview_item, parent, false)
            val card = view.findViewById<ProductPreviewItemView>(R.id.issue_preview_item_frame)
            // Every row that is not a FolderRow must be a ProductInfo; the filter below casts the
            // same way.
            card.setProduct(row as ProductInfo)
            card.onProductInfoChanged()
            return view
        }

        override fun getFilter(): Filter = object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // A null constraint becomes empty text, which every row contains, so nothing is
                // dropped.
                val text = constraint?.toString()?.lowercase(Locale.getDefault()).orEmpty()
                // Rows are tested one by one: a matching issue stays even when its folder row is
                // dropped, and a matching folder keeps its name row without its issues.
                val kept = mRows.filter {
                    val title = if (it is FolderRow) it.name else (it as ProductInfo).title
                    title.orEmpty().lowercase(Locale.getDefault()).contains(text)
                }
                return FilterResults().apply {
                    values = kept
                    count = kept.size
                }
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                // Replaces only the shown rows; mRows stays whole, so each new filter starts from
                // every row.
                mShown = results.values as List<Any>
                notifyDataSetChanged()
            }
        }
    }
}
