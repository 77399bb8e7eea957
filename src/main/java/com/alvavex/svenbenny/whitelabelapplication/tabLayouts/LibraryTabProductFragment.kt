/*
 * Shows one product in a full-screen dialog with a header and a tabbed pager. newInstance packs
 * the product and its child items into the arguments, and onCreate reads them back. onCreateView
 * then fills the header from the product's state and builds one or two tabs, depending on how many
 * child items exist. The tab strip and the pager are linked in both directions, so tapping a tab
 * and swiping pages stay in step.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.views.FavoriteStarView
import com.alvavex.svenbenny.whitelabelapplication.views.ViewHolder

class LibraryTabProductFragment : DialogFragment() {
    var product: ProductInfo? = null
    var productData: ArrayList<LibraryTabChildItem>? = null
    private var mPager: ViewPager? = null
    lateinit var mBadgePrefs: SharedPreferences
    private var issueDetailLayout: LinearLayout? = null
    var mTabLayout: TabLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        // Without arguments from newInstance both fields stay null, and onCreateView then throws
        // at its first product!!.
        product = arguments?.getParcelable(PRODUCT)
        productData = arguments?.getParcelableArrayList(PRODUCT_DATA)

        // activity!! holds here because onCreate runs only while the fragment is attached to an
        // activity.
        mBadgePrefs = activity!!.getSharedPreferences(IssueManager.BADGE_NEW, Context.MODE_PRIVATE)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.library_tab_layout_product, container, false)

        issueDetailLayout = view.findViewById<View>(R.id.issue_detail_layout) as LinearLayout

        // The header frame must exist in the layout, because the !! throws if ViewHolder finds
        // nothing.
        val header = ViewHolder.get<LibraryTabProductItemView>(view, R.id.issue_preview_item_frame)!!
        val titleView = ViewHolder.get<TextView>(header, R.id.product_title)
        val descriptionView = ViewHolder.get<TextView>(header, R.id.product_description)
        val favoriteStar = ViewHolder.get<FavoriteStarView>(header, R.id.favorite_button)
        ViewHolder.get<View>(header, R.id.badge_frame)
        val progressBar = ViewHolder.get<ProgressBar>(header, R.id.download_progress)
        val extractTxt = ViewHolder.get<TextView>(header, R.id.extract_txt)
        val extractProgressTxt = ViewHolder.get<TextView>(header, R.id.extract_progress_txt)
        header.setProduct(product)

        //DOWNLOADING
        if (product!!.state == ProductInfo.STATE_DOWNLOADING || product?.state == ProductInfo.STATE_DOWNLOADING_READY_TO_READ) {
            val progress = product?.downloadProgress
            if (progress != null) {
                // The pair's second value sets the bar's maximum and its first value sets the
                // current position. For example, (300, 1000) fills 30% of the bar.
                progressBar!!.max = progress.second.toLong().toInt()
                progressBar.progress = progress.first.toLong().toInt()
            }
        }
        //DECOMPRESSING
        if (product?.state == ProductInfo.STATE_DECOMPRESSING) {
            // These labels are only ever made visible here, so in every other state they keep the
            // visibility set in the layout.
            extractTxt!!.visibility = View.VISIBLE
            extractProgressTxt!!.visibility = View.VISIBLE
        }
        // This runs after the progress bar and labels are set, so the header refreshes from the
        // product state already written above.
        header.onProductInfoChanged()

        titleView!!.text = product!!.title
        descriptionView!!.text = product!!.description
        // The description text is assigned but stays hidden.
        descriptionView.visibility = View.GONE

        mPager = view.findViewById<View>(R.id.product_view_pager) as ViewPager
        mTabLayout = view.findViewById<View>(R.id.product_sliding_tabs) as TabLayout
        mTabLayout!!.setTabIndicatorFullWidth(false)

        val fragments = ArrayList<Fragment>()
        val titles = ArrayList<String>()


        // titles and fragments are index-aligned, and each title names the page at the same
        // position. A null list, an empty list or a list with one item gives only the summary tab.
        val adapter:TabProductAdapter?
        if (productData != null && productData!!.size > 1) {
            titles.add(resources.getString(R.string.product_summary_title))
            // Type 1 picks the subscriptions title and any other type picks the issues title. Both
            // choices open the same ProductMoreIssuesFragment.
            if (product != null && product!!.type == 1) {
                titles.add(resources.getString(R.string.product_more_subscriptions_title))
            } else {
                titles.add(resources.getString(R.string.product_more_issues_title))
            }
            fragments.add(ProductSummaryFragment.newInstance(product, productData))
            fragments.add(ProductMoreIssuesFragment.newInstance(product, productData))

            // childFragmentManager is used because the pages are nested inside this dialog
            // fragment.
            adapter = TabProductAdapter(childFragmentManager, titles, fragments)
        } else {
            titles.add(resources.getString(R.string.product_summary_title))
            fragments.add(ProductSummaryFragment.newInstance(product, productData))

            adapter = TabProductAdapter(childFragmentManager, titles, fragments)
        }

        mPager!!.adapter = adapter
        mTabLayout!!.setupWithViewPager(mPager)
        mPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mTabLayout))

        mTabLayout!!.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to the first page.
                mPager!!.currentItem = tab?.position ?: 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })

        return view
    }

    override fun getTheme(): Int {
        // Makes the dialog fill the screen instead of showing as a small floating window.
        return R.style.FullscreenTheme
    }

    companion object {
        const val LIBRARY_TAB_PRODUCT = "library_tab_product"
        const val PRODUCT = "product"
        const val PRODUCT_DATA = "product_data"

        /**
         * Stores the product and the list under the PRODUCT and PRODUCT_DATA keys, which are the
         * same keys onCreate reads.
         */
        fun newInstance(product: ProductInfo?,list:ArrayList<LibraryTabChildItem>): LibraryTabProductFragment{
            val args: Bundle

            args = Bundle()
            args.putParcelable(PRODUCT, product)
            args.putParcelableArrayList(PRODUCT_DATA,list)

            val fragment = LibraryTabProductFragment()
            fragment.arguments = args

            return fragment
        }
    }
}
