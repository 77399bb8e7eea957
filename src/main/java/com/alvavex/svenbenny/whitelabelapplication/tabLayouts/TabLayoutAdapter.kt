package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Lets the app use [FragmentStatePagerAdapter].
 * One extended method out of it returns a [Fragment].
 * The other method extended might be useful for the TabLayout.
 *
 * @param supportFragmentManager The fragment manager used by the adapter.
 * @param titles   The titles of the fragments that should fit to it.
 * @param fragments The fragments itself that fit to the names.
 */
internal class TabLayoutAdapter(
    supportFragmentManager: FragmentManager,
    titles: ArrayList<String>,
    fragments: ArrayList<Fragment>
) : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val mTitles: ArrayList<String> = titles
    private val mFragments: ArrayList<Fragment> = fragments

    /**
     * Instantiates a [Fragment] and stores it in the fragments.
     *
     * @param container The view group from a container where everything gets shown.
     * @param position The position where the Object should be in the fragments.
     * @return  Returns the stored fragment.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The fragment the manager hands back may be one restored from saved state rather than the
        // list entry, so the list is updated to keep getItem consistent with what is shown.
        mFragments[position] = super.instantiateItem(container, position) as Fragment
        return mFragments[position]
    }

    /**
     * Gets the count of the elements inside the size of the tab titles.
     *
     * @return Returns the length as a [Int].
     */
    override fun getCount(): Int {
        // Titles set the page count, so fragments must have at least as many entries as titles or
        // getItem and instantiateItem throw out of range.
        return mTitles.size
    }

    /**
     * Returns a [Fragment] from the fragments on the right position.
     *
     * @param position The position where the fragment should be.
     * @return Returns the [Fragment].
     */
    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    /**
     * Gets the title from the tab titles on the right position and returns it.
     *
     * @param position The position where the title should be in the object.
     * @return Returns the title as a [CharSequence].
     */
    override fun getPageTitle(position: Int): CharSequence {
        return mTitles[position]
    }

}
