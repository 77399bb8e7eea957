/*
 * Holds one library row: its title, an optional alternate title and the child items listed beneath
 * it.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import java.util.ArrayList

class LibraryTabParentItem(mTitle: String,
                           mChildItemList: ArrayList<LibraryTabChildItem>,
                           mAlternateTitle: String? = "") {
    val title: String = mTitle
    val childItemList: ArrayList<LibraryTabChildItem> = mChildItemList
    val alternateTitle: String? = mAlternateTitle
}
