/*
 * Lays out a product list as rows of cards for a ListView, grouping the shown products by the
 * column count. The filter always runs over the full list passed in and replaces only the shown
 * list, so clearing the text brings every product back.
 */
package com.alvavex.svenbenny.whitelabelapplication.libraryfolders

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.views.ProductPreviewItemView
import java.util.Locale

/**
 * The downloaded issues of the folder library as a grid in a list: each row holds the cards of
 * as many issues as there are columns. Its filter keeps the issues whose title or description
 * holds the text.
 */
class LibraryFolderDownloadedIssuesAdapter(private val mActivity: Activity, private val mProducts: MutableList<ProductInfo>) :
    BaseAdapter(), Filterable {
    /**
     * Starts as the full list; only publishResults replaces it.
     */
    private var mShown: List<ProductInfo> = mProducts
    /**
     * Must stay above zero, because getCount divides by it and getItem multiplies row offsets by
     * it.
     */
    private var mNumColumns = 1

    fun setNumColumns(numColumns: Int) {
        mNumColumns = numColumns
        notifyDataSetChanged()
    }

    /**
     * Rounds up: 7 products in 3 columns give (7 + 2) / 3 = 3 rows, the last holding one card.
     */
    override fun getCount(): Int = (mShown.size + mNumColumns - 1) / mNumColumns

    /**
     * Continuing the example, row 2 is subList(6, min(7, 9)), the seventh product alone.
     */
    override fun getItem(position: Int): Any = mShown.subList(position * mNumColumns, minOf(mShown.size, (position + 1) * mNumColumns))

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new row is built on every call; convertView is not reused.
        val row = LinearLayout(mActivity)
        row.orientation = LinearLayout.HORIZONTAL
        @Suppress("UNCHECKED_CAST")
        for (product in getItem(position) as List<ProductInfo>) {
            val view = LayoutInflater.from(mActivity).inflate(R.layout.issue_preview_item, row, false)
            val card = view.findViewById<ProductPreviewItemView>(R.id.issue_preview_item_frame)
            card.setProduct(product)
            card.onProductInfoChanged()
            row.addView(view, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        // A short last row keeps its cards as wide as those above it.
        row.weightSum = mNumColumns.toFloat()
        return row
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint becomes empty text, which every product contains, so all products
            // are kept.
            val text = constraint?.toString()?.lowercase(Locale.getDefault()).orEmpty()
            // Title and description are joined with a line break, so a match cannot run from one
            // into the other.
            val kept = mProducts.filter { (it.title + "\n" + it.description).lowercase(Locale.getDefault()).contains(text) }
            return FilterResults().apply {
                values = kept
                count = kept.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            mShown = results.values as List<ProductInfo>
            notifyDataSetChanged()
        }
    }
}
