/*
 * Presents the subscription products from the `IssueManager` singleton as a dialog list. Each row
 * shows the product title and description, hiding either one when it is empty. Each row also has a
 * purchase button labelled with the price. `newInstance` builds the dialog without a title bar.
 * The adapter is released in `onDestroyView`.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R
import listeners.PurchaseClickListener

/**
 * This [DialogFragment] displays the available subscription products and allows user to
 * purchase those products.
 */
class SubscriptionsFragment : DialogFragment() {
    private var mListView: ListView? = null
    private var mAdapter: SubscriptionListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When inflation yields null, the fragment returns null and gets no view.
        val layout = inflater.inflate(R.layout.subscriptions_list_view, container, false) ?: return null
        mListView = layout.findViewById<View>(R.id.subscriptions_list) as ListView
        val manager = IssueManager.getInstance()!!
        val subscriptionProducts: List<ProductInfo> = manager.subscriptionProducts
        // The adapter works on a copy, so its add and remove calls never change the manager's
        // product list.
        val products: ArrayList<ProductInfo> = ArrayList(subscriptionProducts)
        mAdapter = SubscriptionListAdapter(activity!!, products)
        mListView!!.adapter = mAdapter
        return layout
    }

    override fun onDestroyView() {
        // Detaches the adapter before the view goes away, so the list holds no adapter after
        // destruction.
        mListView!!.adapter = null
        super.onDestroyView()
    }

    class SubscriptionListAdapter(
        context: Context,
        objects: ArrayList<ProductInfo>
    ) : ArrayAdapter<ProductInfo>(context, TEXT_VIEW_RESOURCE, objects) {
        /**
         * Replaces products that have the same id instead of duplicating them. For example, items
         * A,B plus the collection B',C give A,B',C. The `break` after each removal means the
         * cached count is never used on the shrunken list.
         */
        override fun addAll(collection: Collection<ProductInfo>) {
            // First remove all the products that might be in the collection
            for (info in collection) {
                val count = count // cache current count
                for (index in 0 until count) {
                    val item = getItem(index)
                    if (item!!.id == info.id) {
                        remove(item)
                        break
                    }
                }
            }

            // no need to call notifyDataSetChanged() as it is called from super.addAll()
            super.addAll(collection)
        }

        /**
         * Reuses a recycled row when one is given, otherwise inflates a new one; failing to
         * inflate is logged and thrown.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val product = getItem(position)
            var view: View? = convertView
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.subscriptions_list_item, parent, false)
            }
            if (view == null) {
                LogUtils.e(LOG_TAG, "Unable to inflate subscriptions_list_item")
                throw NullPointerException()
            }
            val title = product!!.title

            // Title and description are hidden rather than left blank when empty, which also
            // clears state left over from a recycled row.
            with(view.findViewById<View>(R.id.product_title) as TextView) {
                if (TextUtils.isEmpty(title)) {
                    visibility = View.GONE
                } else {
                    text = title
                    visibility = View.VISIBLE
                }
            }

            val description = product.description
            with(view.findViewById<View>(R.id.product_description) as TextView) {
                if (TextUtils.isEmpty(description)) {
                    visibility = View.GONE
                } else {
                    text = description
                    visibility = View.VISIBLE
                }
            }

            val purchaseButton = view.findViewById<View>(R.id.purchase_button) as Button
            // A new listener is bound on every call, so a recycled row never keeps the previous
            // product's purchase action.
            purchaseButton.setOnClickListener(PurchaseClickListener(product, 1))
            val price = product.price
            purchaseButton.text = price
            return view
        }

        companion object {
            /**
             * `getView` inflates its own layout, so the base adapter never uses this resource to
             * create rows.
             */
            const val TEXT_VIEW_RESOURCE = 0
        }
    }

    companion object {
        private val LOG_TAG = "SubscriptionsFragment"

        fun newInstance(): SubscriptionsFragment {
            val fragment = SubscriptionsFragment()
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
            return fragment
        }
    }
}
