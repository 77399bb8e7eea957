/*
 * Builds the item lists for a library tab from the issue catalogue that IssueManager holds. Each
 * builder copies the products into TreeSets ordered by
 * BaseIssueGridViewAdapter.productInfoComparator, filters them and wraps each match in a
 * LibraryTabChildItem. parentListItem puts the groups together in a fixed order: subscription,
 * unpublished, one group per category, then miscellaneous for products that no category claims.
 * When the app_enable_language flag is on, the id list stored in SharedPrefManager can narrow the
 * results further.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.app.Activity
import android.content.Context
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.fulfillmentkit.model.Category
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ManageOAuth
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.adapters.BaseIssueGridViewAdapter
import java.util.SortedSet
import java.util.TreeSet

/**
 * Returns the catalogue products, in comparator order, whose id appears in productData and differs
 * from issueId. A null issueId gives an empty list. If the language flag is on but isLanguageEmpty
 * is true, the list is also empty. Example: issueId 5, productData ids {3,5,7} and catalogue
 * 3,5,7,9 give items 3 and 7.
 */
fun childListItem(issueId: Long?, productData: ArrayList<LibraryTabChildItem>?, context: Context): ArrayList<LibraryTabChildItem> {
    val childList = ArrayList<LibraryTabChildItem>()

    // getInstance() must be non-null here, because the !! throws otherwise.
    val issues = IssueManager.getInstance()!!.productList.filteredData
    // The TreeSet sets the order of the result and keeps only one of any products that the
    // comparator judges equal.
    val fIssues: SortedSet<ProductInfo> = TreeSet(BaseIssueGridViewAdapter.productInfoComparator)
    fIssues.addAll(issues)

    val nIssues: SortedSet<ProductInfo> = TreeSet(BaseIssueGridViewAdapter.productInfoComparator)
    nIssues.addAll(fIssues)

    if (context.resources.getBoolean(R.bool.app_enable_language)) {
        val languageIssueIds = SharedPrefManager.getInstance(context).issueIds
        if (!SharedPrefManager.getInstance(context).isLanguageEmpty) {
            if (languageIssueIds != null && !languageIssueIds.isEmpty()) {
                if (issueId != null) {
                    for (localProduct in nIssues) {
                        // productData must be non-null whenever issueId is non-null and the
                        // catalogue is not empty. A repeated id in productData adds the same
                        // product once per repeat.
                        for (lProduct in productData!!) {
                            if (lProduct.id == localProduct.id) {
                                // Each language id is converted with toLong before it is compared,
                                // and a repeated language id adds a duplicate item.
                                if (issueId != localProduct.id) for (id in languageIssueIds) {
                                    if (id.toLong() == localProduct.id) {
                                        // The item is built only when both title and coverUrl are
                                        // non-null; otherwise the product is silently left out.
                                        localProduct?.title?.let { title ->
                                                localProduct?.coverUrl?.let { coverUrl ->
                                                    LibraryTabChildItem(localProduct.id, title, coverUrl, localProduct.type)
                                                }
                                            }?.let { it1 -> childList.add(it1) };
                                    }
                                }
                            }
                        }

                    }
                }
            } else {
                // There are no stored language ids, so the only filters are productData membership
                // and the issueId exclusion.
                if (issueId != null) {
                    for (localProduct in nIssues) {
                        for (lProduct in productData!!) {
                            if (lProduct.id == localProduct.id) {
                                if (issueId != localProduct.id) {
                                    localProduct?.title?.let { title ->
                                            localProduct?.coverUrl?.let { coverUrl ->
                                                LibraryTabChildItem(localProduct.id, title, coverUrl, localProduct.type)
                                            }
                                        }?.let { it1 -> childList.add(it1) };
                                }
                            }
                        }
                    }
                }
            }
        }
    } else {
        // With language support off, this matches the branch above without any language check.
        if (issueId != null) {
            for (localProduct in nIssues) {
                for (lProduct in productData!!) {
                    if (lProduct.id == localProduct.id) {
                        if (issueId != localProduct.id) {
                            localProduct?.title?.let { title ->
                                    localProduct?.coverUrl?.let { coverUrl ->
                                        LibraryTabChildItem(localProduct.id, title, coverUrl, localProduct.type)
                                    }
                                }?.let { it1 -> childList.add(it1) };
                        }
                    }
                }
            }
        }
    }
    return childList
}

/*
sub category list
 */
fun childListItem(issueIds: ArrayList<Long>?, type: String?, context: Context): ArrayList<LibraryTabChildItem> {
    // Builds a sub-category list, choosing the mode by type. The subscription title lists every
    // type-1 product. The miscellaneous title lists non-type-1 products not in issueIds. A null
    // type lists the products named by issueIds. Any other non-null type gives an empty list.
    val childList = ArrayList<LibraryTabChildItem>()
    val issues = IssueManager.getInstance()!!.productList.filteredData
    val fIssues: SortedSet<ProductInfo> = TreeSet(BaseIssueGridViewAdapter.productInfoComparator)
    fIssues.addAll(issues)

    val nIssues: SortedSet<ProductInfo> = TreeSet(BaseIssueGridViewAdapter.productInfoComparator)
    nIssues.addAll(fIssues)
    if (type != null) {
        // type is compared with the localized title strings, so it matches only when the caller
        // passes the same resource strings, as parentListItem does.
        if (type == context.resources.getString(R.string.subscription_category_title)) {
            for (productInfo in nIssues) {
                // issueIds and the language settings play no part in the subscription group.
                if (productInfo.type == 1) {

                    childList.add(LibraryTabChildItem(productInfo.id, productInfo.title, productInfo.coverUrl, productInfo.type))
                }
            }
        } else if (type == context.resources.getString(R.string.miscellaneous_category_title)) {
            if (context.resources.getBoolean(R.bool.app_enable_language)) {
                var languageIssueIds = SharedPrefManager.getInstance(context).issueIds
                // If isLanguageEmpty is true, the miscellaneous group stays empty.
                if (!SharedPrefManager.getInstance(context).isLanguageEmpty) {
                    if (languageIssueIds != null && !languageIssueIds.isEmpty()) {
                        // issueIds holds the ids already claimed by categories, and these are
                        // excluded from the miscellaneous group.
                        if (issueIds != null && !issueIds.isEmpty()) {
                            for (productInfo in nIssues) {
                                for (id in languageIssueIds) {
                                    if (id.toLong() == productInfo.id) {
                                        if (productInfo.type != 1 && !issueIds.contains(productInfo.id)) {
                                            childList.add(LibraryTabChildItem(productInfo.id, productInfo.title, productInfo.coverUrl, productInfo.type))

                                        }
                                    }
                                }
                            }


                        } else {
                            // With no claimed ids, every non-type-1 product that is in the
                            // language list is kept.
                            for (productInfo in nIssues) {
                                for (id in languageIssueIds) {
                                    if (id.toLong() == productInfo.id) {
                                        if (productInfo.type != 1) {
                                            childList.add(LibraryTabChildItem(productInfo.id, productInfo.title, productInfo.coverUrl, productInfo.type))

                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        // There are no stored language ids, so no language filter applies and only
                        // the claimed-id exclusion remains.
                        if (issueIds != null && !issueIds.isEmpty()) {
                            for (productInfo in nIssues) {
                                if (productInfo.type != 1) {
                                    if (!issueIds.contains(productInfo.id)) {
                                        childList.add(LibraryTabChildItem(productInfo.id, productInfo.title, productInfo.coverUrl, productInfo.type))
                                    }
                                }
                            }


                        } else {
                            for (productInfo in nIssues) {
                                if (productInfo.type != 1) {

                                    childList.add(LibraryTabChildItem(productInfo.id, productInfo.title, productInfo.coverUrl, productInfo.type))
                                }
                            }
                        }
                    }
                }
            } else {
                if (issueIds != null && !issueIds.isEmpty()) {
                    for (productInfo in nIssues) {
                        if (productInfo.type != 1) {
                            if (!issueIds.contains(productInfo.id)) {
                                childList.add(LibraryTabChildItem(productInfo.id, productInfo.title, productInfo.coverUrl, productInfo.type))
                            }
                        }
                    }
                } else {
                    for (productInfo in nIssues) {
                        if (productInfo.type != 1) {
                            childList.add(LibraryTabChildItem(productInfo.id, productInfo.title, productInfo.coverUrl, productInfo.type))
                        }
                    }
                }
            }
        }
    } else if (context.resources.getBoolean(R.bool.app_enable_language)) {
        // A null type selects the category mode, where a null or empty issueIds yields an empty
        // list.
        var languageIssueIds = SharedPrefManager.getInstance(context).issueIds
        if (!SharedPrefManager.getInstance(context).isLanguageEmpty) {
            if (languageIssueIds != null && !languageIssueIds.isEmpty()) {
                if (issueIds != null && !issueIds.isEmpty()) {
                    // The outer loop runs over issueIds, so this list follows the category's id
                    // order rather than comparator order. For example, ids [9,2] give 9 and then
                    // 2, and a repeated id repeats its item.
                    for (id in issueIds) {
                        for (productInfo in nIssues) {
                            if (id == productInfo.id) {
                                for (id in languageIssueIds) {
                                    if (id.toLong() == productInfo.id) {
                                        childList.add(LibraryTabChildItem(productInfo.id, productInfo.title, productInfo.coverUrl, productInfo.type))
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                if (issueIds != null && !issueIds.isEmpty()) {
                    for (id in issueIds) {
                        for (productInfo in nIssues) {
                            if (id == productInfo.id) {
                                childList.add(LibraryTabChildItem(productInfo.id, productInfo.title, productInfo.coverUrl, productInfo.type))
                            }
                        }
                    }
                }
            }
        }

    } else {
        if (issueIds != null && !issueIds.isEmpty()) {
            for (id in issueIds) {
                for (productInfo in nIssues) {
                    if (id == productInfo.id) {
                        childList.add(LibraryTabChildItem(productInfo.id, productInfo.title, productInfo.coverUrl, productInfo.type))
                    }
                }
            }
        }
    }

    return childList
}
/*
sub category list
 */

/*
parent List code start
 */
fun parentListItem(categoryList: ArrayList<Category>?, context: Context): ArrayList<LibraryTabParentItem> {
    // issueIds gathers every id claimed by any category, without duplicates, and the miscellaneous
    // group excludes them.
    val result = ArrayList<LibraryTabParentItem>()
    val issueIds = ArrayList<Long>()
    // The subscription and unpublished groups come first and use the two-argument constructor,
    // which takes no alternate name.
    result.add(LibraryTabParentItem(context.resources.getString(R.string.subscription_category_title), childListItem(null, context.resources.getString(R.string.subscription_category_title), context)))
    // Passing 0L tells the unpublished builder to exclude nothing.
    result.add(LibraryTabParentItem(context.resources.getString(R.string.unpublished_category_title), childListItem(0L)))
    if (categoryList != null) {
        for (category in categoryList) {
            // A category is shown only when both name and alternate_name are non-null, but its
            // issue_ids are still collected below either way.
            category.name?.let {
                category.alternate_name?.let {
                    it2 -> LibraryTabParentItem(it, childListItem(category?.issue_ids, null, context), it2)
                }
            }?.let {
                it1 -> result.add(it1)
            }
            // Example: categories with ids [3,5] and [5,8] leave issueIds as [3,5,8].
            val ids = category.issue_ids
            if (ids != null) {
                if (!ids.isEmpty()) {
                    for (id in ids) {
                        if (!issueIds.contains(id)) {
                            issueIds.add(id)
                        }
                    }
                }
            }
        }
    }
    // The miscellaneous group is built last because it needs every category's ids. It also passes
    // its own title as the alternate name.
    result.add(LibraryTabParentItem(context.resources.getString(R.string.miscellaneous_category_title), childListItem(issueIds, context.resources.getString(R.string.miscellaneous_category_title), context), context.resources.getString(R.string.miscellaneous_category_title)))
    return result
}
/*
parent List code end
 */

/*
local issues (full page cover UI) or ready issues
 */
fun childListItem(activity: Activity?, loginPreferences: LoginPreferences?): ArrayList<LibraryTabChildItem> {
    // Lists either every locally stored product or the ready ones, depending on the full-page
    // cover flag.
    val childList = ArrayList<LibraryTabChildItem>()
    val isPagedCover = activity?.resources?.getBoolean(R.bool.app_enable_full_page_issue_cover_ui)

    // Comparing with true makes a null activity (a null Boolean) take the else branch.
    if (isPagedCover == true) {
        // If no local products are returned, the set stays empty and so does the result.
        var localIssues = IssueManager.getInstance()?.getLocalProducts()
        val fIssues: SortedSet<ProductInfo> = TreeSet(BaseIssueGridViewAdapter.productInfoComparator)
        if (localIssues != null) {
            fIssues.addAll(localIssues)
        }
        val nIssues: SortedSet<ProductInfo> = TreeSet(BaseIssueGridViewAdapter.productInfoComparator)
        nIssues.addAll(fIssues)
        for (productInfo in nIssues) {
            childList.add(LibraryTabChildItem(productInfo.id, productInfo.title, productInfo.coverUrl, productInfo.type))
        }
    } else {
        val issues = IssueManager.getInstance()!!.productList.filteredData

        // Get the issues in sorted order
        val fIssues: SortedSet<ProductInfo> = TreeSet(BaseIssueGridViewAdapter.productInfoComparator)
        fIssues.addAll(issues)

        val nIssues: SortedSet<ProductInfo> = TreeSet(BaseIssueGridViewAdapter.productInfoComparator)
        nIssues.addAll(fIssues)

        // activity must be non-null on this path, because isOAuth!! throws when the flag could not
        // be read.
        val isOAuth = activity?.resources?.getBoolean(R.bool.app_enable_oauth)
        if (isOAuth!! && loginPreferences?.oauthUserRole != null) {
            // For a user with an OAuth role, the list is whatever ManageOAuth.getLocalIssues
            // returns for the sorted set, in the order it returns. A null result throws.
            val oauthFragmentIssues = (ManageOAuth.getInstance(activity?.applicationContext)).getLocalIssues(nIssues)!!
            for (productInfo in oauthFragmentIssues) {
                childList.add(LibraryTabChildItem(productInfo.id, productInfo.title, productInfo.coverUrl, productInfo.type))
            }
        } else {
            for (productInfo in nIssues) {
                // Without OAuth, only products whose state equals STATE_READY are listed.
                if (productInfo.state == ProductInfo.STATE_READY) {
                    childList.add(LibraryTabChildItem(productInfo.id, productInfo.title, productInfo.coverUrl, productInfo.type))
                }
            }
        }
    }
    return childList
}

/*
unPublish issue list
 */

fun childListItem(issueId: Long): ArrayList<LibraryTabChildItem> {
    // Lists the catalogue products whose id is in IssueManager's unpublishedIssueIds, in
    // comparator order, leaving out issueId unless issueId is 0.
    val childList = ArrayList<LibraryTabChildItem>()
    val issues = IssueManager.getInstance()!!.productList.filteredData
    val fIssues: SortedSet<ProductInfo> = TreeSet(BaseIssueGridViewAdapter.productInfoComparator)
    fIssues.addAll(issues)

    val nIssues: SortedSet<ProductInfo> = TreeSet(BaseIssueGridViewAdapter.productInfoComparator)
    nIssues.addAll(fIssues)

    // The null check short-circuits, so size!! is reached only for a non-null list. A null or
    // empty list gives an empty result.
    if (IssueManager.getInstance()?.unpublishedIssueIds != null && IssueManager.getInstance()?.unpublishedIssueIds?.size!! > 0) {
        for (localProduct in nIssues) {
            for (id in IssueManager.getInstance()?.unpublishedIssueIds!!) {
                // Example: with unpublished ids [4,6], issueId 6 yields only 4, while 0L yields
                // both. A repeated unpublished id adds the product twice.
                if (issueId != 0L ) {
                    if (localProduct.id == id.toLong() && (issueId != id.toLong())) {
                        childList.add(LibraryTabChildItem(localProduct.id, localProduct.title, localProduct.coverUrl, localProduct.type))
                    }
                } else {
                    if (localProduct.id == id.toLong()) {
                        childList.add(LibraryTabChildItem(localProduct.id, localProduct.title, localProduct.coverUrl, localProduct.type))
                    }
                }
            }
        }
    }
    return childList
}

/*
unPublish issue list
 */
