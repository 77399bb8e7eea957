/*
 * Closes LibraryTabProductFragment dialogs held by a FragmentManager, either keeping the last
 * fragment open or clearing them through every level of child managers.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class HideLibraryTabProductFragment
{

    companion object
    {
        // Dismisses every LibraryTabProductFragment except the last one in the list
        fun removeFragmentFromBackStack(manager: FragmentManager?)
        {
            if (manager != null)
            {
                val fragments: List<Fragment> = manager.fragments
                // The kept fragment is chosen by position. With three fragments, i is 2, so only
                // indices 0 and 1 can be dismissed. If the last fragment is not a
                // LibraryTabProductFragment, every LibraryTabProductFragment is dismissed.
                val i: Int = fragments.size - 1
                fragments.forEachIndexed { index, fragment ->
                    if (index != i) {
                        if (fragment is LibraryTabProductFragment) {
                            // dismissAllowingStateLoss does not throw when the state has already
                            // been saved.
                            fragment.dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }

        fun dismissAllLibraryDialogs(manager: FragmentManager?) {
            manager?.fragments?.let {
                for (fragment in it) {
                    if (fragment is LibraryTabProductFragment) {
                        fragment.dismissAllowingStateLoss()
                    }

                    // Recurse into child fragments so nested dialogs are dismissed too
                    dismissAllLibraryDialogs(fragment.childFragmentManager)
                }
            }
        }
    }
}
