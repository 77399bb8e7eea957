/*
 * Binds a list of library issue entries to a RecyclerView, showing each title with a rounded cover
 * image. A tap on the cover either opens the issue directly or shows a product dialog that lists
 * related issues. The adapter builds one DisplayImageOptions in init and passes it, the activity
 * and the loader view into ChildViewHolder.bindItems on every bind. The related-issue list is
 * chosen from category membership, issue type and IssueManager's unpublished ids. Each chosen id
 * list is turned into entries by childListItem.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ItemViewHelper
import com.alvavex.svenbenny.whitelabelapplication.R
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class LibraryTabChildAdapter(mActivity: FragmentActivity, mChildItemList: ArrayList<LibraryTabChildItem>, mLibraryLoaderView: View?) : RecyclerView.Adapter<LibraryTabChildAdapter.ChildViewHolder>() {
    /**
     * Held by reference, not copied, so getItemCount and binding follow any later changes the
     * caller makes to this list.
     */
    private val childItemList: ArrayList<LibraryTabChildItem> = mChildItemList
    private val activity: FragmentActivity = mActivity
    /**
     * Optional loading placeholder; every bind collapses it to 0x0 and hides it, so it is gone
     * once the first row is bound.
     */
    private val libraryLoaderView: View? = mLibraryLoaderView
    /**
     * Set in init, but public and nullable; onBindViewHolder leaves a row unbound while it is
     * null.
     */
    var displayImageOptions: DisplayImageOptions? = null

    class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Runs on every bind. Because setOnClickListener replaces the previous listener, a
         * recycled holder always reacts to its current item.
         */
        fun bindItems(libraryTabChildItem: LibraryTabChildItem, activity: FragmentActivity, displayImageOptions: DisplayImageOptions, childItemList: ArrayList<LibraryTabChildItem>, libraryLoaderView: View?) {
            val libraryChildItemTitle = itemView.findViewById<TextView>(R.id.child_item_title)
            val libraryChildItemImageView = itemView.findViewById<ImageView>(R.id.img_child_item)
            libraryChildItemTitle.text = libraryTabChildItem.title
            // Loads asynchronously through the shared ImageLoader singleton, using the adapter's
            // rounded, disk-cached options.
            ImageLoader.getInstance().displayImage(libraryTabChildItem.coverUrl, libraryChildItemImageView, displayImageOptions)

            libraryChildItemImageView.setOnClickListener {
                // This resource flag chooses between opening the issue directly and building the
                // category-driven dialog below.
                val appEnableFullPageIssueCoverUI = activity.resources.getBoolean(R.bool.app_enable_full_page_issue_cover_ui)
                if (appEnableFullPageIssueCoverUI) {
                    // Matches by id among the local products; if nothing matches, the tap does
                    // nothing.
                    val productFragment = IssueManager.getInstance()?.localProducts?.firstOrNull { it.id == libraryTabChildItem.id }
                    if (productFragment != null) {
                        ItemViewHelper.openIssue(productFragment)
                    }
                } else {
                    // Distinct ids that appear in any category; filled only in the non-type-1
                    // fallback below, and later with all non-type-1 ids when there are no
                    // categories.
                    val categoryAssignedIssueIdList: ArrayList<Long> = arrayListOf()
                    val categoryDetailsHavingIssue: ArrayList<Long> = arrayListOf()
                    // Entries the dialog will list; if this is still empty after the category
                    // scan, the fallbacks below run.
                    var allIssueIdsFromCategoryList: ArrayList<LibraryTabChildItem> = arrayListOf()
                    CategoriesManager.init(activity.applicationContext)
                    var allIssueList = IssueManager.getInstance()?.productList?.filteredData
                    // The tapped issue, looked up in the filtered product list; it may be null and
                    // is passed to every dialog as is.
                    var issue = allIssueList?.firstOrNull { it.id == libraryTabChildItem.id };
                    // The first category containing the tapped id wins: its whole id list becomes
                    // the dialog list, and the labelled break leaves both loops so only one dialog
                    // appears. Example: with A=[1,2] and B=[2,3], tapping 2 uses A.
                    loop@ for (category in CategoriesManager.categories.categories!!) {
                        for (issueId in category.issue_ids!!) {
                            if (libraryTabChildItem.id == issueId) {
                                allIssueIdsFromCategoryList = childListItem(
                                        category.issue_ids,
                                        type = null,
                                        context = activity.applicationContext)
                                LibraryTabProductFragment.newInstance(issue, allIssueIdsFromCategoryList).show(activity.supportFragmentManager, "library_tab_product")
                                // One second after the show, the removal call is posted to the
                                // main thread with the same fragment manager.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    HideLibraryTabProductFragment.removeFragmentFromBackStack(activity.supportFragmentManager)
                                }, 1000L)
                                break@loop

                            }
                        }
                    }
                    // Reached when no category contained the id, or when childListItem returned no
                    // entries for that category.
                    if (allIssueIdsFromCategoryList.size == 0) {
                        // A type 1 item gets a dialog listing every type-1 issue in the filtered
                        // list, whatever the categories hold.
                        if (libraryTabChildItem.type == 1) {
                            if (allIssueList != null) {
                                for (issue in allIssueList) {
                                    if (issue.type == 1) {
                                        categoryDetailsHavingIssue.add(issue.id)
                                    }
                                }
                                if (categoryDetailsHavingIssue.size > 0) {
                                    allIssueIdsFromCategoryList = childListItem(
                                            categoryDetailsHavingIssue,
                                            type = null,
                                            context = activity.applicationContext)
                                    LibraryTabProductFragment.newInstance(issue, allIssueIdsFromCategoryList).show(activity.supportFragmentManager, "library_tab_product")
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        HideLibraryTabProductFragment.removeFragmentFromBackStack(activity.supportFragmentManager)
                                    }, 1000L)
                                }
                            }
                        }
                        else {
                            // Other types collect every id assigned to some category, so the next
                            // step can pick out the uncategorized issues.
                            for (item in CategoriesManager.categories.categories!!) {
                                for (issueId in item.issue_ids!!) {
                                    if (!categoryAssignedIssueIdList.contains(issueId)) {
                                        categoryAssignedIssueIdList.add(issueId)
                                    }
                                }
                            }
                        }

                    }
                    // Non-empty only through the loop above: the item is not type 1, belongs to no
                    // category, and some category holds ids.
                    if (categoryAssignedIssueIdList.size > 0) {
                        val issueIdsHavingIssue: ArrayList<Long> = arrayListOf()
                        if (allIssueList != null) {
                            for (item in allIssueList) {
                                // Example: categories hold [1,2,3] and issues are 1 to 5, with 5
                                // of type 1; tapping 4 yields [4].
                                if (item.type != 1 && !categoryAssignedIssueIdList.contains(item.id)) {
                                    issueIdsHavingIssue.add(item.id)
                                }
                            }
                        }
                        // If the tapped id is one of IssueManager's unpublished ids, the dialog
                        // gets only that entry via the single-id childListItem. Otherwise, or when
                        // there are no unpublished ids, it gets the uncategorized list.
                        if (IssueManager.getInstance()?.unpublishedIssueIds != null && IssueManager.getInstance()?.unpublishedIssueIds?.size!! > 0) {
                            var isPresent = false;
                            for (issueId in IssueManager.getInstance()?.unpublishedIssueIds!!) {
                                if (libraryTabChildItem.id == issueId) {
                                    isPresent = true;
                                    break;
                                }
                            }
                            if (isPresent) {
                                allIssueIdsFromCategoryList = childListItem(libraryTabChildItem.id)
                            } else {
                                allIssueIdsFromCategoryList = childListItem(
                                        issueIdsHavingIssue,
                                        type = null,
                                        context = activity.applicationContext)
                            }
                        } else {
                            allIssueIdsFromCategoryList = childListItem(
                                    issueIdsHavingIssue,
                                    type = null,
                                    context = activity.applicationContext)
                        }

                        LibraryTabProductFragment.newInstance(issue, allIssueIdsFromCategoryList).show(activity.supportFragmentManager, "library_tab_product")
                        Handler(Looper.getMainLooper()).postDelayed({
                            HideLibraryTabProductFragment.removeFragmentFromBackStack(activity.supportFragmentManager)
                        }, 1000L)
                    }

                    val categories = CategoriesManager.categories.categories
                    if (categories != null) {
                        // With no categories at all, the dialog lists every issue that is not type
                        // 1. This check applies only to items that are not type 1.
                        if (categories.size == 0 && libraryTabChildItem.type != 1) {
                            // With no categories, the assigned-id list is still empty here, so it
                            // ends up holding exactly the non-type-1 issues.
                            if (allIssueList != null) {
                                for (item in allIssueList) {
                                    if (item.type != 1 && !categoryAssignedIssueIdList.contains(item.id)) {
                                        categoryAssignedIssueIdList.add(item.id)
                                    }
                                }
                                if (categoryAssignedIssueIdList.size > 0) {
                                    allIssueIdsFromCategoryList = childListItem(
                                            categoryAssignedIssueIdList,
                                            type = null,
                                            context = activity.applicationContext)
                                    LibraryTabProductFragment.newInstance(issue, allIssueIdsFromCategoryList).show(activity.supportFragmentManager, "library_tab_product")
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        HideLibraryTabProductFragment.removeFragmentFromBackStack(activity.supportFragmentManager)
                                    }, 1000L)
                                }
                            }
                        }
                    }

                }
            }
            // Runs on each bind, outside the listener, so the shared loader view stays collapsed
            // and hidden once any row is shown.
            libraryLoaderView?.layoutParams = RelativeLayout.LayoutParams(0, 0)
            libraryLoaderView?.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.library_issue_child_item, parent, false)
        return ChildViewHolder(v)
    }

    override fun onBindViewHolder(holder: ChildViewHolder, position: Int) {
        // The local copy lets the smart cast to non-null hold for the mutable property.
        val displayImageOptions = displayImageOptions
        if (displayImageOptions != null) {
            val libraryTabChildItem = childItemList[position]
            holder.bindItems(libraryTabChildItem, activity, displayImageOptions, childItemList, libraryLoaderView)
        }
    }

    override fun getItemCount(): Int {
        return childItemList.size
    }

    init {
        // Built once per adapter: ARGB_8888 bitmaps, disk caching, and corners rounded by the
        // issue_cover_image_round dimension, truncated to whole pixels.
        val b = DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheOnDisk(true)
                .displayer(RoundedBitmapDisplayer(mActivity.resources.getDimension(R.dimen.issue_cover_image_round).toInt()))
        displayImageOptions = b.build()
    }
}
