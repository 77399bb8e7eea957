/*
 * Supplies two pager pages, the library view at position 0 and the downloaded-issues list at
 * position 1, with titles read from a string array. Pages use the fragments passed to the
 * secondary constructor or fresh ones when none were given. Whenever the pager checks a page
 * object in isViewFromObject, the fragment is recorded in companion fields, so the last checked
 * fragment of each type stays reachable from anywhere.
 */
package com.alvavex.svenbenny.whitelabelapplication.libraryfolders

import android.app.Activity
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.alvavex.svenbenny.whitelabelapplication.R

class LibraryFolderSectionAdapter(private val mActivity: Activity, fm: FragmentManager) :
    FragmentPagerAdapter(fm) {
    private val NUM_ITEMS: Int = 2
    var libraryFragment: LibraryViewFragment? = null
    var libFolderDownloadedIssues: LibraryFolderDownloadedIssues? = null

    /**
     * Read once at construction; getPageTitle indexes it by position, so the array needs at least
     * two entries.
     */
    private var titles: Array<String>? =
        mActivity.resources.getStringArray(R.array.titles_array)

    constructor(
        mActivity: Activity,
        fm: FragmentManager,
        libraryViewFragment: LibraryViewFragment,
        libDownloadedIssues: LibraryFolderDownloadedIssues
    ) : this(mActivity, fm) {
        this.libraryFragment = libraryViewFragment
        this.libFolderDownloadedIssues = libDownloadedIssues
    }

    /**
     * FragmentPagerAdapter calls this only when it has no fragment for the position yet, so a
     * supplied fragment is used once and later reused by the manager.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                if (libraryFragment != null) {
                    libraryFragment as LibraryViewFragment
                } else {
                    LibraryViewFragment()
                }
            }
            1 -> {
                if (libFolderDownloadedIssues != null) {
                    libFolderDownloadedIssues as LibraryFolderDownloadedIssues
                } else {
                    LibraryFolderDownloadedIssues()
                }
            }
            else -> null!!
        }
    }

    /**
     * Besides the usual view check, this records the fragment in libFrag or downloadedFrag each
     * time the pager tests a page.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        if (`object` is LibraryViewFragment) {
            LibraryFolderSectionAdapter.libFrag = `object`
        } else if (`object` is LibraryFolderDownloadedIssues) {
            LibraryFolderSectionAdapter.downloadedFrag = `object`
        }
        return super.isViewFromObject(view, `object`)
    }

    override fun getCount(): Int {
        return this.NUM_ITEMS
    }

    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return this.titles!!.get(position)
    }

    /**
     * Shared across all adapter instances; the last value stored by any adapter wins.
     */
    companion object {
        var libFrag: LibraryViewFragment? = null
        var downloadedFrag: LibraryFolderDownloadedIssues? = null
    }
}
