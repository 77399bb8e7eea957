/*
 * Supplies the tabs of a ViewPager as a list of fragments that also give their titles. The
 * constructor fixes the leading tabs from the network state and the brand. setCategories or
 * setRefreshedCategories then append one CategoryFragment per category after them, replacing any
 * earlier category tabs. The current Categories are saved as JSON in the state bundle, so
 * restoreState can rebuild the category tabs. Because getItemPosition returns POSITION_NONE and
 * getItemId mixes in the title, any change to the list makes the pager look up every tab again.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.google.gson.GsonBuilder
import com.alvavex.fulfillmentkit.model.Categories
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.fragments.issues.AllIssueFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.issues.CategoryFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.issues.DownloadedIssuesFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.issues.EntitlementsFragment

/**
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible tab's fragment and keeps the
 * others at most started.
 */
class IssuesFragmentAdapter(c: Context, fm: FragmentManager, haveNetworkConnection: Boolean) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Every entry must also be a Fragment, since getItem casts it.
     */
    private val mFragmentList = ArrayList<TitleFragment>()
    private var mCategories: Categories? = null

    init {
        if (haveNetworkConnection) {
            val allIssuesTxt = c.resources.getString(R.string.all_issues_title)
            mFragmentList.add(AllIssueFragment(allIssuesTxt))
        } else {
            val downloadedIssuesFragment = c.resources.getString(R.string.downloaded_issues_title)
            mFragmentList.add(DownloadedIssuesFragment(downloadedIssuesFragment))
        }
        // For this brand only the first tab exists; otherwise an entitlements tab follows, and a
        // downloaded tab when online (offline it is the first tab already).
        if (c.resources.getString(R.string.brand_id) != "defi-timez") {
            val myIssuesTxt = c.resources.getString(R.string.my_issues_title)
            mFragmentList.add(EntitlementsFragment(myIssuesTxt))
            if (haveNetworkConnection) {
                val downloadedIssuesFragment = c.resources.getString(R.string.downloaded_issues_title)
                mFragmentList.add(DownloadedIssuesFragment(downloadedIssuesFragment))
            }
        }
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        super.restoreState(state, loader)

        // Anything other than a Bundle, including null, keeps only what super restored. The
        // category tabs are rebuilt only when the categories key is present.
        if (state !is Bundle) {
            return
        }

        val bundle = state as Bundle?

        if (bundle!!.containsKey(CATEGORIES_KEY)) {
            setCategories(sGson.fromJson<Categories>(bundle.getString(CATEGORIES_KEY), Categories::class.java))
        }
    }

    /**
     * The bundle carries only the categories as JSON, and is empty when none were set.
     */
    override fun saveState(): Parcelable? {
        val bundle = Bundle()

        if (mCategories != null) {
            bundle.putString(CATEGORIES_KEY, sGson.toJson(mCategories!!))
        }

        return bundle
    }

    /**
     * Equal categories return early without notifying the pager. Otherwise old category tabs are
     * removed walking from the end, so removeAt does not shift entries not yet checked. On the
     * first call there is nothing to remove. categories.categories must be non-null.
     */
    fun setCategories(categories: Categories) {
        if (mCategories != null) {
            if (mCategories == categories) {
                return
            }

            for (i in mFragmentList.indices.reversed()) {
                val fragment = mFragmentList[i]

                if (fragment is CategoryFragment) {
                    mFragmentList.removeAt(i)
                }
            }
        }

        mCategories = categories

        for (category in categories.categories!!) {
            mFragmentList.add(CategoryFragment(category))
        }

        notifyDataSetChanged()
    }

    /**
     * Unlike setCategories, this builds the new list aside: the non-category tabs in their order,
     * then the new category tabs, and only then swaps it in. An exception while reading an entry
     * skips that entry.
     */
    fun setRefreshedCategories(categories: Categories) {
        val mTempFragmentList = ArrayList<TitleFragment>()
        if (mCategories == categories) {
            return
        }
        for (i in 0 until mFragmentList.size) {
            try {
                val fragment = mFragmentList[i]

                if (fragment !is CategoryFragment) {
                    mTempFragmentList.add(fragment)
                }
            } catch (exception: Exception) {
            }

        }

        for (category in categories.categories!!) {
            mTempFragmentList.add(CategoryFragment(category))
        }

        mFragmentList.clear()
        mFragmentList.addAll(mTempFragmentList)
        mCategories = categories

        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position] as Fragment
    }

    /**
     * For example, position 2 with title "News" gives the hash of "2:News". A tab whose title
     * changes at the same position therefore gets a new id, and FragmentPagerAdapter asks getItem
     * for it instead of reusing the fragment stored under the old id.
     */
    override fun getItemId(position: Int): Long {
        return "$position:${mFragmentList[position].getTitle()}".hashCode().toLong()
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentList[position].getTitle()
    }

    interface TitleFragment {
        fun getTitle(): String?
    }

    companion object {
        private val CATEGORIES_KEY = "categories"
        /**
         * Shared by saveState and restoreState to turn Categories into JSON and back.
         */
        internal val sGson = GsonBuilder().create()
    }
}
