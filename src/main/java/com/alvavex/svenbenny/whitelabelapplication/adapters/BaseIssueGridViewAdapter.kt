/*
 * Shows a header row followed by a grid of ProductInfo items in a RecyclerView, and wires each
 * cell to download, cancel, purchase, read, play and favorite actions. Items live in two TreeSets
 * ordered by ProductInfoComparator: `set` holds everything added, while mFilteredData holds the
 * rows that are counted and bound, offset by one for the header at position 0. Binding sizes each
 * cell from the RecyclerView width and the column count, loads the cover through Universal Image
 * Loader, and reads badge and favorite state from SharedPreferences and FavoriteIssueDBManager.
 * Callers must supply the header view and the filter before the grid is laid out or filtered.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.util.FavoriteIssueDBManager
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ItemViewHelper
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.ProductInfoComparator
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.events.HideLoaderForIssuesEvent
import com.alvavex.svenbenny.whitelabelapplication.views.FavoriteStarView
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView
import com.alvavex.svenbenny.whitelabelapplication.views.ViewHolder
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer

import de.greenrobot.event.EventBus

import java.util.Comparator
import java.util.TreeSet

import net.niiranen.genericfilter.GenericFilter

/**
 * Base class for RecyclerView adapters that show [ProductInfo] items in a grid below a header row.
 * The shown items can be narrowed down with a [GenericFilter]; subclasses receive the results in [onFilterResults].
 */
abstract class BaseIssueGridViewAdapter<FilterType>(
        /**
         * Constructor
         *
         * @param mContext: [Context] of the concrete instance.
         * @param data: [java.util.Set] of [ProductInfo] objects which are initially representative for the library state
         * this adapter is then configured for. The items are copied into the adapter's own sorted set.
         */
        val mContext: Context, data: Set<ProductInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Lock for synchronizing data access
     */
    val mLock = Any()

    /**
     * Set of product items
     */
    val set = TreeSet<ProductInfo>(BaseIssueGridViewAdapter.productInfoComparator)

    /**
     * Filtered set of product items
     */
    val mFilteredData = TreeSet<ProductInfo>(BaseIssueGridViewAdapter.productInfoComparator)
    /**
     * Number of columns in grid
     */
    var mNumColumns: Int = 0

    /**
     * Shared by every cover load so that all cells use the same placeholder, failure image,
     * caching and fade-in behaviour.
     */
    val mDisplayImageOptions: DisplayImageOptions

    /**
     * Must be assigned through setFilter before getFilter is called, since reading an unassigned
     * lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var mFilter: GenericFilter<FilterType>

    /*
        Header view
     */
    var headerView: View? = null

    /**
     * Set through searchOpen; together with noDataView it decides during binding whether the
     * empty-result view is shown.
     */
    var isSearchOpen: Boolean = false
    var noDataView: RelativeLayout? = null

    /**
     * Assigned in onAttachedToRecyclerView; onBindViewHolder reads its width to size cells, so
     * binding relies on the adapter having been attached first.
     */
    lateinit var recyclerView: RecyclerView

    /**
     * Preferences file named by IssueManager.BADGE_NEW whose boolean entries, keyed by product id
     * as a string, decide whether an item's "new" badge is visible.
     */
    var mBadgePrefs: SharedPreferences

    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread.
     */
    val mHandler: Handler

    /**
     * Read-only view of mNumColumns; setNumColumns changes the count and also triggers a redraw.
     */
    val numColumns: Int
        get() = mNumColumns

    /**
     * Exposes the filtered rows rather than the full `set`, so callers see what the grid currently
     * counts and binds.
     */
    val data: Set<ProductInfo>
        get() = mFilteredData

    init {

        // Items that compare equal under the comparator collapse to one entry, so the copy can be
        // smaller than the input.
        this.set.addAll(data)
        // The filtered set starts out holding every item, so an adapter that has not been filtered
        // shows the whole library.
        mFilteredData.addAll(set)

        // Get number of columns
        val resources = mContext.resources
        // The initial column count comes from the library_grid_items integer resource, which can
        // differ per configuration qualifier.
        this.mNumColumns = resources.getInteger(R.integer.library_grid_items)

        // Init image loader utility
        mDisplayImageOptions = DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.brand_background_color)
                .showImageOnLoading(R.color.brand_background_color)
                .showImageOnFail(R.drawable.issue_cover_thumbnail)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(FadeInBitmapDisplayer(250)) // Make images fade in
                .build()
        // MODE_PRIVATE keeps the badge flags readable only by this app.
        mBadgePrefs = mContext.getSharedPreferences(IssueManager.BADGE_NEW, Context.MODE_PRIVATE)
        mHandler = Handler(Looper.getMainLooper())
    }

    override fun getItemViewType(position: Int): Int {

        // Position 0 is always the header; every other position maps to the item at index position
        // - 1.
        return if (position == 0) BaseIssueGridViewAdapter.TYPE_HEADER else BaseIssueGridViewAdapter.TYPE_ITEM

    }

    /**
     * Determine layout based on template type; "template_4" uses the template_1 layout
     */
    private fun layoutTemplate(): Int {

        // getInstance() is asserted non-null, so IssueManager must be set up before any item view
        // is inflated. A template_type matching none of the four strings, including null, falls
        // back to issue_list_item.
        return if (IssueManager.getInstance()!!.template_type == "template_1") {
            R.layout.issue_list_item_template_1
        } else if (IssueManager.getInstance()!!.template_type == "template_2") {
            R.layout.issue_list_item_template_2
        } else if (IssueManager.getInstance()!!.template_type == "template_3") {
            R.layout.issue_list_item_template_3
        } else if (IssueManager.getInstance()!!.template_type == "template_4") {
            R.layout.issue_list_item_template_1
        } else {
            R.layout.issue_list_item
        }

    }

    /**
     * Set number of columns in grid
     */
    fun setNumColumns(numColumns: Int) {
        this.mNumColumns = numColumns
        // A full rebind makes every visible cell recompute its width from the new column count.
        notifyDataSetChanged()
    }

    /**
     * Add product item
     */
    fun put(info: ProductInfo): Boolean {
        // These mutators hold mLock while changing `set`. mFilteredData, which drives the item
        // count and binding, is not touched by them.
        synchronized(mLock) {
            return set.add(info)
        }
    }

    /**
     * Add collection of items
     */
    fun addAll(productInfoCollection: Collection<ProductInfo>): Boolean {
        synchronized(mLock) {
            return set.addAll(productInfoCollection)
        }
    }

    /**
     * Replace product item
     */
    fun replace(info: ProductInfo): Boolean {
        // A TreeSet ignores add when an element comparing equal is already present, so the old
        // entry is removed first; the new instance, with its updated fields, then takes the old
        // one's place. Returns false only if that removal fails, otherwise whether the add
        // succeeded.
        synchronized(mLock) {
            if (set.contains(info)) {
                if (!set.remove(info)) {
                    return false
                }
            }
            return set.add(info)
        }
    }

    /**
     * Remove product item
     */
    fun remove(productInfo: ProductInfo): Boolean {
        synchronized(mLock) {
            return set.remove(productInfo)
        }
    }

    /**
     * Remove all items (from the summed up data-Set)
     */
    fun clear() {
        // Only `set` is emptied; the displayed rows in mFilteredData stay until that set itself is
        // changed.
        synchronized(mLock) {
            set.clear()
        }
    }

    override fun getItemCount(): Int {
        // The extra one is the header row, so an empty filter result still yields one row.
        return mFilteredData.size + 1
    }

    /**
     * Get item info at position
     */
    fun getItem(position: Int): ProductInfo? {
        // Walks the sorted filtered set, counting from 0, and returns the element at index
        // position - 1, which skips the header; for position 3 it returns the third item. Position
        // 0 or any position past the end yields null, and each call takes time linear in the
        // position.
        var i = 0
        for (product in mFilteredData) {
            if (i == position - 1) {
                return product
            }
            i++
        }
        return null
    }

    /**
     * Ids are just positions, so an item's id changes whenever filtering shifts the rows.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Linear search over the full set, not the filtered one; a null key never matches, so it
     * yields null.
     */
    fun getProductItem(key: Long?): ProductInfo? {
        for (product in set) {
            if (key != null && key == product.id) {
                return product
            }
        }
        return null
    }

    /**
     * The same full-set linear scan, matching on issueDirectory; the first match in comparator
     * order is returned.
     */
    fun getProductItem(issueDirectory: String): ProductInfo? {
        for (product in set) {
            if (issueDirectory == product.issueDirectory) {
                return product
            }
        }
        return null
    }

    /**
     * Receives the constraint and the matching items so that a subclass can update the shown rows;
     * both parameters are nullable.
     */
    abstract fun onFilterResults(constraint: FilterType?, filterResults: TreeSet<ProductInfo>?)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This compares the adapter position with the filtered set size, so with the header offset
        // it fires when the last item is bound, or the header when nothing matched.
        if (position == mFilteredData.size) {
            EventBus.getDefault().post(HideLoaderForIssuesEvent(true))
        }
        // This check runs on every bind, including the header's, so the empty-state view follows
        // the filtered size whenever any row is bound.
        if (isSearchOpen && mFilteredData.size == 0 && noDataView != null) {
            noDataView!!.visibility = View.VISIBLE
        } else {
            noDataView?.visibility = View.GONE
        }

        // The header holder needs no binding; its content is whatever view was passed to
        // headerView.
        if (holder is BaseIssueGridViewAdapter.BaseHeaderViewHolder) {

        } else {

            val viewHolder = holder as BaseIssueGridViewAdapter.BaseViewHolder
            // Get preferred dimensions
            val parentWidth = recyclerView.width
            // Set the width of the view in relation to the grid view size
            val columnWidth = parentWidth / mNumColumns
            val horizontalPadding = this.mContext.resources.getDimension(R.dimen.library_horizontal_margin).toInt()
            // Example: with a 1080 px wide list, 3 columns and a 16 px margin, columnWidth is 360
            // and cellWidth is 360 - (16 + 16 / 3) = 360 - 21 = 339. Integer division drops the
            // fraction at each step.
            val cellWidth = columnWidth - (horizontalPadding + horizontalPadding / mNumColumns)
            val productInfo = getItem(position)
            val productItemView = viewHolder.view as ProductItemView
            productItemView.setProduct(productInfo)
            // The item view has already been handed the null value by setProduct before binding
            // stops here.
            if (productInfo == null) return
            val productInfoState = productInfo.state
            // Set progress bar for downloading products
            if (productInfoState == ProductInfo.STATE_DOWNLOADING || productInfo.state == ProductInfo.STATE_DOWNLOADING_READY_TO_READ) {
                val downloadProgress = productInfo.downloadProgress
                if (downloadProgress != null) {
                    // The pair's second value is the upper bound and the first is the current
                    // amount; both are narrowed to Int for the ProgressBar.
                    viewHolder.downloadProgressBar!!.max = downloadProgress.second.toLong().toInt()
                    viewHolder.downloadProgressBar!!.progress = downloadProgress.first.toLong().toInt()
                }
            }
            // Trigger item view to update text
            productItemView.onProductInfoChanged()
            // "New" label
            if (viewHolder.badgeView != null) {
                // Missing keys default to false, so an item shows the badge only after true has
                // been stored under its id.
                viewHolder.badgeView.visibility = if (mBadgePrefs.getBoolean(productInfo.id.toString(), false)) View.VISIBLE else View.GONE
            }


            // Set favorite button
            if (viewHolder.favoriteButton != null) {
                val favoriteButton = viewHolder.favoriteButton
                // Items of type 1 get no favorite star.
                if (productInfo.type == 1) {
                    favoriteButton!!.visibility = View.GONE
                } else {
                    // The old listener is detached before isChecked is set, so restoring the
                    // stored state on a recycled view does not fire the listener of the item that
                    // was previously bound there.
                    favoriteButton!!.setOnCheckedChangeListener(null)
                    favoriteButton.isChecked = FavoriteIssueDBManager.getInstance(mContext).isIssueFavorite(mContext, productInfo.id.toString())

                    // This cast requires the adapter's context to be a AlvaVexActivity, and the
                    // badge view must exist whenever a favorite button does.
                    favoriteButton.setOnCheckedChangeListener(ItemViewHelper.FavoriteCheckedChangeListener(productInfo, viewHolder.badgeView!!, mContext as AlvaVexActivity))

                }
            }
            // set extracting text
            if (productInfo.state == ProductInfo.STATE_DECOMPRESSING) {
                viewHolder.cancelButton!!.setText(R.string.progressive_notification_content_text_extracting)
            }
            // Listeners are reattached on every bind, so a recycled holder acts on the item now
            // bound to it. The download, cancel, purchase and read buttons are asserted non-null
            // and must exist in every item layout template.
            viewHolder.downloadButton!!.setOnClickListener(ItemViewHelper.DownloadClickListener(productInfo, viewHolder.badgeView!!, null))
            viewHolder.cancelButton!!.setOnClickListener(ItemViewHelper.CancelDownloadClickListener(productInfo, viewHolder.badgeView, null))
            viewHolder.purchaseButton!!.setOnClickListener(ItemViewHelper.PurchaseClickListener(productInfo, viewHolder.badgeView, null))

            // The checks are substring matches in the order html, pdf, grid. A content type
            // containing several keywords gets the first matching listener, and anything else
            // falls back to ReadClickListener.
            if (productInfo.contentType?.contains("html") == true) {
                viewHolder.readButton!!.setOnClickListener(ItemViewHelper.ReadZipClickListener(productInfo, viewHolder.badgeView, null))
            } else if (productInfo.contentType?.contains("pdf") == true) {
                viewHolder.readButton!!.setOnClickListener(ItemViewHelper.ReadPDFClickListener(productInfo, viewHolder.badgeView, null))
            } else if (productInfo.contentType?.contains("grid") == true) {
                viewHolder.readButton!!.setOnClickListener(ItemViewHelper.ReadGridClickListener(productInfo, viewHolder.badgeView, null))
            } else {
                viewHolder.readButton!!.setOnClickListener(ItemViewHelper.ReadClickListener(productInfo, viewHolder.badgeView, null))
            }
            // Only content types containing "video" attach a listener to the play button.
            if (productInfo.contentType?.contains("video") == true) {
                viewHolder.playButton!!.setOnClickListener(ItemViewHelper.PlayVideoClickListener(productInfo, viewHolder.badgeView, null))
            }

            ImageLoader.getInstance().displayImage(productInfo.coverUrl, viewHolder.thumbNail, mDisplayImageOptions)
            // Subtracts the item padding on both sides from cellWidth and scales by 1.33. With a
            // 339 px cell and 8 px padding, (339 - 16) × 1.33 = 429.59, which truncates to 429.
            val itemHeight = ((cellWidth * 1.0f - 2.0f * this.mContext.getResources().getDimension(R.dimen.grid_item_padding)) * 1.33f).toInt()
            // Ensure image keeps an aspect ratio of 3/4
            val thumbnailFrame = viewHolder.thumbNailFrame!!
            val lp = thumbnailFrame.layoutParams
            lp.height = itemHeight
            viewHolder.thumbNailFrame!!.layoutParams = lp
            // Add any click listeners here
            if (productInfo.contentType?.contains("html") == true) {
                viewHolder.thumbNail!!.setOnClickListener(ItemViewHelper.ReadZipClickListener(productInfo, viewHolder.badgeView, null))
            } else if (productInfo.contentType?.contains("pdf") == true) {
                viewHolder.thumbNail!!.setOnClickListener(ItemViewHelper.ReadPDFClickListener(productInfo, viewHolder.badgeView, null))
            } else if (productInfo.contentType?.contains("video") == true) {
                // Unlike the read button, the thumbnail checks video before grid, so a video type
                // opens the player on tap unless it also contains html or pdf.
                viewHolder.thumbNail!!.setOnClickListener(ItemViewHelper.PlayVideoClickListener(productInfo, viewHolder.badgeView, null))
            } else if (productInfo.contentType?.contains("grid") == true) {
                viewHolder.thumbNail!!.setOnClickListener(ItemViewHelper.ReadGridClickListener(productInfo, viewHolder.badgeView, null))
            } else {
                viewHolder.thumbNail!!.setOnClickListener(ItemViewHelper.ThumbNailClickListener(productInfo, viewHolder.badgeView, null))
            }

            // The title view is asserted present, while the description view is optional and is
            // only filled when the layout has one.
            viewHolder.issueTitle!!.text = productInfo.title
            viewHolder.issueDesc?.text = productInfo.description

            // Tap-to-read always uses the generic ReadClickListener, whatever the content type.
            viewHolder.tapToRead!!.setOnClickListener(ItemViewHelper.ReadClickListener(productInfo, viewHolder.badgeView, null))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == BaseIssueGridViewAdapter.TYPE_ITEM) {
            var itemView: View? = null

            // Inflate the view
            val inflater = LayoutInflater.from(parent.context)
            // The layout is chosen at each inflation from the current template type.
            itemView = inflater.inflate(layoutTemplate(), parent, false)

            return BaseIssueGridViewAdapter.BaseViewHolder(itemView)
        } else {
            // Every header holder wraps the same headerView instance, so headerView must be set
            // before the first layout; a null header throws here.
            return BaseIssueGridViewAdapter.BaseHeaderViewHolder(headerView!!)
        }
    }

    override fun getFilter(): GenericFilter<FilterType> {
        return mFilter
    }

    fun headerView(hView: View?) {
        headerView = hView
    }

    /**
     * Stores the search state and the empty-state view; they take effect on the next bind, not
     * immediately.
     */
    fun searchOpen(isSearchOpen: Boolean, noDataView: RelativeLayout) {
        this.isSearchOpen = isSearchOpen
        this.noDataView = noDataView
    }

    fun setFilter(filter: GenericFilter<FilterType>) {
        this.mFilter = filter
    }

    /**
     * Looks up each child view once by id so that binding avoids repeated searches. Every field is
     * nullable because the item layouts differ per template and may omit views.
     */
    class BaseViewHolder constructor(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * UI elements
         */
        val thumbNail: ImageView?
        val thumbNailFrame: View?
        val issueTitle: TextView?
        val issueDesc: TextView?
        val downloadText: TextView?
        val badgeView: View?
        val purchaseButton: Button?
        val downloadButton: Button?
        val cancelButton: Button?
        val readButton: Button?
        val playButton: Button?
        val favoriteButton: FavoriteStarView?
        val downloadProgressBar: ProgressBar?
        val mExtractingTxt: TextView?
        val mExtractingProgress: TextView?
        val tapToRead: TextView?

        init {
            thumbNail = ViewHolder.get(view, R.id.image) as ImageView?
            thumbNailFrame = ViewHolder.get(view, R.id.issue_thumbnail_frame)
            issueTitle = ViewHolder.get(view, R.id.product_title) as TextView?
            issueDesc = ViewHolder.get(view, R.id.product_description) as TextView?
            downloadText = ViewHolder.get(view, R.id.download_textview) as TextView?
            badgeView = ViewHolder.get(view, R.id.badge_frame)

            purchaseButton = ViewHolder.get(view, R.id.purchase_button) as Button?
            downloadButton = ViewHolder.get(view, R.id.download_button) as Button?
            cancelButton = ViewHolder.get(view, R.id.download_cancel_button) as Button?
            readButton = ViewHolder.get(view, R.id.read_button) as Button?
            playButton = ViewHolder.get(view, R.id.play_button) as Button?
            favoriteButton = ViewHolder.get(view, R.id.favorite_button) as FavoriteStarView?
            downloadProgressBar = ViewHolder.get(view, R.id.download_progress) as ProgressBar?
            mExtractingTxt = ViewHolder.get(view, R.id.extract_txt) as TextView?
            mExtractingProgress = ViewHolder.get(view, R.id.extract_progress_txt) as TextView?
            tapToRead = ViewHolder.get(view, R.id.tap_to_read) as TextView?

        }
    }

    /**
     * Holder for the header row
     *
     * @param view
     */
    class BaseHeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    companion object {
        /**
         * Returned by getItemViewType and checked in onCreateViewHolder to choose between the
         * header holder and the item holder.
         */
        val TYPE_HEADER = 0
        val TYPE_ITEM = 1
        /**
         * Each access builds a new ProductInfoComparator, so the two sets hold separate comparator
         * instances.
         */
        val productInfoComparator: Comparator<ProductInfo>
            get() = ProductInfoComparator()

        val ADAPTER_SETTINGS = "AlvaVexStoreItemViewStates"
        val ISSUE_READ_STATE = "UnreadIssues"

    }
}
