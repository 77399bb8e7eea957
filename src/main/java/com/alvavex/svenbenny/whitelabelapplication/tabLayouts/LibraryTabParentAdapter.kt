/*
 * Drives a vertical list whose position 0 is a header view supplied from outside and whose later
 * rows each show a parent item's title above a horizontally snapping child list.
 * onCreateViewHolder builds a ParentViewHolder and calls onCreated once, and onBindViewHolder
 * binds the item at position minus one. The detach and recycle callbacks are forwarded to the
 * holder so each child list's scroll position is saved, keyed by parent title, and restored on the
 * next bind. The filter builds a new parent list holding only matching children and swaps it in on
 * publish.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.svenbenny.whitelabelapplication.R

import java.util.ArrayList
import java.util.Locale

class LibraryTabParentAdapter(private val mActivity: FragmentActivity, private val mParentItemList: ArrayList<LibraryTabParentItem>,
                              private val mLibraryLoaderView: View?, private val mScrollStateHolder: ScrollStateHolder) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Shares the reference to mParentItemList until a filter publishes, so reads in between see
     * the source list itself.
     */
    private var mParentItemFilterList = ArrayList<LibraryTabParentItem>()
    private var headerView: View? = null

    init {
        // Until a filter is applied, every parent item is shown
        mParentItemFilterList = mParentItemList
    }

    companion object {
        const val TYPE_HEADER: Int = 0
        const val TYPE_ITEM: Int = 1
    }

    /**
     * Because position 0 is always the header, adapter position 3 binds mParentItemFilterList[2].
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0)
            return TYPE_HEADER
        return TYPE_ITEM
    }

    /**
     * Must be called before the first header holder is created, because onCreateViewHolder
     * dereferences headerView with !!.
     */
    fun headerView(hView: View?) {
        headerView = hView
    }

    /**
     * Parent ViewHolder Class
     *
     */

    class ParentViewHolder(itemView: View, private val scrollStateHolder: ScrollStateHolder) :
        RecyclerView.ViewHolder(itemView), ScrollStateHolder.ScrollStateKeyProvider {

        /**
         * Supplies the scroll-state key; cleared on recycle.
         */
        private var currentItem: LibraryTabParentItem? = null
        private val linearLayout: LinearLayout = itemView.findViewById(R.id.library_parent_layout)
        private val separator = itemView.findViewById<View>(R.id.separator)
        private var childItemAdapter: LibraryTabChildAdapter? = null

        private val textView: TextView = itemView.findViewById(R.id.parent_item_title)
        private val recyclerView: RecyclerView = itemView.findViewById(R.id.child_recyclerview)

        /**
         * Created once per holder and reused on every bind, with one adapter swap per bind.
         */
        private val layoutManager: LinearLayoutManager =
            LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)

        private val snapHelper = GravitySnapHelper(Gravity.START)

        fun onBound(
            item: LibraryTabParentItem,
            activity: FragmentActivity,
            libraryLoaderView: View?
        ) {

            currentItem = item
            // The alternate title is used only when both brand flags are true and the stored
            // language title is not "English"; every other combination shows title.
            if (activity.resources.getBoolean(R.bool.brand_enable_alternate_language_name)) {
                if (activity.resources.getBoolean(R.bool.brand_enable_new_ui)) {
                    if ("English" == SharedPrefManager.getInstance(
                            activity.applicationContext
                        ).languageTitle
                    ) {
                        textView.text = currentItem?.title
                    } else {
                        textView.text = currentItem?.alternateTitle
                    }
                } else {
                    textView.text = currentItem?.title
                }
            } else {
                textView.text = currentItem?.title
            }
            // The child-list check below runs afterwards and sets both views in every case, so it
            // decides the final visibility.
            if (null != CategoriesManager.categories.categories && CategoriesManager.categories.categories?.size == 0 && item.title == activity.resources.getString(
                    R.string.miscellaneous_category_title
                )
            ) {
                textView.visibility = View.GONE
                separator.visibility = View.GONE
            } else {
                textView.visibility = View.VISIBLE
                separator.visibility = View.VISIBLE
            }
            if (item.childItemList.size == 0) {
                textView.visibility = View.GONE
                separator.visibility = View.GONE
            } else {
                textView.visibility = View.VISIBLE
                separator.visibility = View.VISIBLE
            }
            //Set initial prefetch item count on the layout manager
            layoutManager.setInitialPrefetchItemCount(item.childItemList.size)

            //Create sub item view adapter
            childItemAdapter = LibraryTabChildAdapter(
                activity,
                item.childItemList,
                libraryLoaderView
            )

            recyclerView.setLayoutManager(layoutManager)
            recyclerView.setAdapter(childItemAdapter)
            // Each bind gives the child list a fresh pool, so child views are not shared between
            // parent rows.
            recyclerView.setRecycledViewPool(RecyclerView.RecycledViewPool())

            // Runs after the adapter is set and currentItem is assigned, since the restore key is
            // read from currentItem.
            scrollStateHolder.restoreScrollState(recyclerView, this)
        }

        /**
         * Called once per holder from onCreateViewHolder rather than per bind, so the snap helper
         * and scroll tracking are attached to the child list only once.
         */
        fun onCreated() {
            snapHelper.attachToRecyclerView(recyclerView)
            scrollStateHolder.setupRecyclerView(recyclerView, this)
        }

        /**
         * If the child list is still moving when detached, it is scrolled by the remaining snap
         * distance so it rests on the snapped child.
         */
        fun onDetachedFromWindow() {
            if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                val snapView = snapHelper.findSnapView(layoutManager)
                if (snapView != null) {
                    val distanceToFinalSnap =
                        snapHelper.calculateDistanceToFinalSnap(layoutManager, snapView)
                    if (distanceToFinalSnap!![0] != 0 || distanceToFinalSnap[1] != 0) {
                        recyclerView.scrollBy(distanceToFinalSnap[0], distanceToFinalSnap[1])
                    }
                }
            }
        }

        /**
         * Saves before clearing currentItem; in the reverse order the state would be stored under
         * a null key.
         */
        fun onRecycled() {
            scrollStateHolder.saveScrollState(recyclerView, this)
            currentItem = null
        }

        /**
         * Keyed by title, so two parent items with the same title share one saved scroll position.
         */
        override fun getScrollStateKey() = currentItem?.title
    }

    /**
     * Wraps the supplied header view as is; nothing is bound to it.
     */
    class BaseHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val view = view
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BaseHeaderViewHolder -> {
            }
            else -> {
                (holder as LibraryTabParentAdapter.ParentViewHolder).onBound(
                    mParentItemFilterList[position - 1],
                    mActivity,
                    mLibraryLoaderView
                )
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ITEM -> {
                // Runs on every item holder creation, before onBound reads
                // CategoriesManager.categories.
                CategoriesManager.init(parent.context)
                val view: View =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.library_issue_parent_item, parent, false)
                val parentItemHolder = ParentViewHolder(view, mScrollStateHolder)

                parentItemHolder.onCreated()
                parentItemHolder
            }
            else -> {
                // Every view type other than TYPE_ITEM gets the header holder, built from the view
                // passed to headerView.
                BaseHeaderViewHolder(headerView!!)
            }
        };
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        when (holder) {
            is BaseHeaderViewHolder -> {
            }
            else -> {
                (holder as LibraryTabParentAdapter.ParentViewHolder).onDetachedFromWindow()
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        when (holder) {
            is BaseHeaderViewHolder -> {
            }
            else -> {
                (holder as LibraryTabParentAdapter.ParentViewHolder).onRecycled()
            }
        }
    }

    override fun getFilter(): Filter {

        return object : Filter() {
            /**
             * Filter runs this on a worker thread; the field is assigned only in
             * publishResults on the main thread.
             */
            override fun performFiltering(charSequence: CharSequence?): FilterResults {

                val charString = charSequence.toString()

                val filteredList =
                    if (charString.isEmpty()) {
                        // A null query becomes the text "null" through toString, so only an empty
                        // query returns the full list.
                        mParentItemList
                    }
                    else {
                        val filters = ArrayList<LibraryTabParentItem>()

                        for (rowItem in mParentItemList) {
                            val filteredChildList = ArrayList<LibraryTabChildItem>()

                            for (childRowItem in rowItem.childItemList) {
                                val childRowItemTitle: String? = childRowItem.title
                                // Case-insensitive substring match in the default locale; "win"
                                // matches "Winter Issue", and children with null titles never
                                // match.
                                if (childRowItemTitle != null && childRowItemTitle.toLowerCase(Locale.getDefault()).contains(
                                        charSequence.toString().toLowerCase(Locale.getDefault())
                                    )
                                ) {
                                    filteredChildList.add(childRowItem)
                                }
                            }
                            // Parent items with no matching children are left out of the filtered
                            // list.
                            if (filteredChildList.size > 0) {
                                // alternateTitle is not passed, so the new item takes the
                                // constructor default.
                                filters.add(LibraryTabParentItem(rowItem.title, filteredChildList))
                            }
                        }
                        filters
                    }

                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // publishResults runs on the main thread, so the swap and notify happen there.
                mParentItemFilterList = filterResults?.values as ArrayList<LibraryTabParentItem>
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        // One extra row for the header
        return mParentItemFilterList.size + 1
    }
}
