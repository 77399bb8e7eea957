/*
 * Shows one product's issues as a grid with no title. The product and its item list arrive through
 * the arguments bundle set by newInstance and are read in onCreate. onCreateView chooses which
 * childListItem overload supplies the adapter's list. If the product's id is among IssueManager's
 * unpublished issue ids, the list is built from the id alone; otherwise it is built from the id,
 * the passed item list and the application context.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R
import java.util.TreeSet

class ProductMoreIssuesFragment : Fragment() {
    var product: ProductInfo? = null
    var productData: ArrayList<LibraryTabChildItem>? = null
    /**
     * These two sets are not read or written anywhere in this class.
     */
    var set: TreeSet<ProductInfo>? = null
    var mFilteredData: TreeSet<ProductInfo>? = null
    private var linearLayout: LinearLayout? = null
    private var textView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var mAdapter: LibraryTabChildAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            product = it.getParcelable(PRODUCT)
            productData = it.getParcelableArrayList(PRODUCT_DATA)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.library_issue_parent_item, container, false) as ViewGroup
        linearLayout = view.findViewById(R.id.library_parent_layout) as LinearLayout
        recyclerView = view.findViewById(R.id.child_recyclerview) as RecyclerView
        textView = view.findViewById(R.id.parent_item_title) as TextView
        textView?.visibility = View.GONE
        linearLayout?.setBackgroundColor(resources.getColor(R.color.brand_background_color))
        // The column count comes from a resource, so the grid width can differ per resource
        // configuration; the same value is passed to the spacing decoration so its spacing matches
        // the columns.
        val library_grid_items = resources.getInteger(R.integer.library_grid_items)
        val mLayoutManager = GridLayoutManager(activity, library_grid_items)
        recyclerView?.layoutManager = mLayoutManager
        val library_grid_items_product = resources.getInteger(R.integer.library_grid_items)
        recyclerView?.addItemDecoration(SpacesItemDecoration(library_grid_items_product, 20, true))
        // The unpublished-id lookup only runs when the list exists and is non-empty; otherwise the
        // branch at the else uses the product data.
        if (IssueManager.getInstance()?.getUnpublishedIssueIds() != null && IssueManager.getInstance()?.getUnpublishedIssueIds()?.size!! > 0) {
            var isContain = false
            for (res_id in IssueManager.getInstance()?.getUnpublishedIssueIds()!!) {
                // Ids in the unpublished list are converted with toLong() so they can be compared
                // with the product's id, for example id 42 matches an entry of 42.
                if (product != null && product?.id == res_id.toLong()) {
                    isContain = true
                    break
                }
            }
            if (isContain) {
                // The adapter stays null if there is no activity, no product, or if childListItem
                // returns null, and then the RecyclerView shows nothing.
                this.mAdapter = activity?.let { act -> product?.let { p -> childListItem(p.id)?.let { list -> LibraryTabChildAdapter(act, list, null) } } }
            } else {
                // The !! on applicationContext throws if the fragment is detached, although the
                // outer let has already checked the activity.
                this.mAdapter = activity?.let { LibraryTabChildAdapter(it, childListItem(product?.id, productData, activity?.applicationContext!!), null) }
            }
        } else {
            this.mAdapter = activity?.let { LibraryTabChildAdapter(it, childListItem(product?.id, productData, activity?.applicationContext!!), null) }
        }
        recyclerView?.adapter = mAdapter
        return view
    }

    companion object {
        const val PRODUCT = "product"
        const val PRODUCT_DATA = "product_data"
        /**
         * onCreate reads the product and list from the arguments, so instances should be created
         * through this method; either value may be null.
         */
        fun newInstance(product: ProductInfo?, productData: ArrayList<LibraryTabChildItem>?): ProductMoreIssuesFragment {
            val fragment = ProductMoreIssuesFragment()
            val args = Bundle()
            args.putParcelable(PRODUCT, product)
            args.putParcelableArrayList(PRODUCT_DATA, productData)
            fragment.arguments = args
            return fragment
        }
    }


}
