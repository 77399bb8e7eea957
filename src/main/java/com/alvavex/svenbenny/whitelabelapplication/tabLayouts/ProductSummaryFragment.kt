package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * The Summary tab of the product screen of the new UI: the product's description.
 */
class ProductSummaryFragment : Fragment() {
    var product: ProductInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read back from the arguments, so the product survives the fragment being recreated; it
        // stays null when no arguments or no product were set.
        product = arguments?.getParcelable(PRODUCT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.product_summary, container, false)
        // A null product leaves the description empty rather than failing.
        view.findViewById<TextView>(R.id.product_description).text = product?.description
        return view
    }

    companion object {
        const val PRODUCT = "product"

        /**
         * The product is kept in the arguments, so it comes back when the fragment is made again;
         * the summary shows nothing of the related issues.
         */
        fun newInstance(product: ProductInfo?, productData: ArrayList<LibraryTabChildItem>?): ProductSummaryFragment {
            val fragment = ProductSummaryFragment()
            val args = Bundle()
            // Stored under PRODUCT, the key onCreate reads it back from.
            args.putParcelable(PRODUCT, product)
            fragment.arguments = args
            return fragment
        }
    }
}
