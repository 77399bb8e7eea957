package com.alvavex.svenbenny.whitelabelapplication

import android.database.DataSetObservable
import android.database.DataSetObserver
import android.text.TextUtils
import android.widget.Filter
import android.widget.Filterable
import java.util.Collections
import java.util.TreeSet
import java.util.concurrent.ConcurrentSkipListSet
import java.util.regex.Pattern

/**
 * Dynamic container class for product information.
 */
class ProductList : Iterable<ProductInfo>, Filterable {
    /**
     * A set of members that determines the backend storage of the meta data of the products.
     */
    private val mDataLock = Any()
    private val mDataSetObservable: DataSetObservable = DataSetObservable()
    /**
     * Ordered by sComparator, so two items with the same type and id count as one entry, whatever
     * their other fields.
     */
    private val mData: MutableSet<ProductInfo> = ConcurrentSkipListSet(sComparator)

    /**
     * Called to filter data for displaying.
     */
    private val mFilteredData: MutableSet<ProductInfo> = ConcurrentSkipListSet(sComparator)
    /**
     * Shares the filter instance so updateFilter can re-run the last constraint.
     */
    private val mFilter: ProductSearchFilter = ProductSearchFilter()

    /**
     * Adds a product info item to the backend data store.
     *
     * @param p The [ProductInfo] item to add.
     */
    fun add(p: ProductInfo): Boolean {
        synchronized(mDataLock) { return mData.add(p) }
    }

    /**
     * Adds all [ProductInfo] items of a collection to the backend data store.
     *
     * @param products The collection of [ProductInfo] items to add.
     */
    fun addAll(products: Collection<ProductInfo>): Boolean {
        synchronized(mDataLock) { return mData.addAll(products) }
    }

    /**
     * Removes all entries from the backend data store.
     */
    fun clear() {
        // The emptiness check runs outside the lock, so a concurrent add can still land before or
        // after the clear.
        if (!mData.isEmpty()) {
            synchronized(mDataLock) { mData.clear() }
        }
    }

    /**
     * Gets the first found entry by specified ID and product type.
     *
     * @param id The ID of the product to get.
     * @param type The type of the product to get.
     * @return The product info item with ID and type.
     */
    fun getProductItem(id: Long, type: Int): ProductInfo? {
        // Iterators of ConcurrentSkipListSet are weakly consistent, so this lookup takes no lock
        // and never throws on concurrent change.
        for (p in mData) {
            if (p.id == id) {
                if (p.type == type) {
                    return p
                }
            }
        }
        return null
    }

    /**
     * Gets the first found entry by specified ID and product type from the filtered data set.
     *
     * @param id The ID of the product to get.
     * @param type The type of the product to get.
     * @return The product info item with ID and type.
     */
    fun getProductItemFromFilteredData(id: Long, type: Int): ProductInfo? {
        for (p in mFilteredData) {
            if (p.id == id) {
                if (p.type == type) {
                    return p
                }
            }
        }
        return null
    }

    /**
     * Puts the specified [ProductInfo] item into the backend data store even if it was already contained.
     *
     * @param p The item to add to the store.
     * @return true if the element was already contained in the store or false if it was added at the first time.
     */
    fun put(p: ProductInfo): Boolean {
        // The set treats an item with the same type and id as already present, so remove and
        // re-add is what swaps in the new instance.
        synchronized(mDataLock) {
            if (!mData.add(p)) {
                // Returns false only if the equal item vanished between the failed add and the
                // remove.
                return if (!mData.remove(p)) {
                    false
                } else mData.add(p)
            }
        }
        // Reached when the item was not present before and was just added.
        return true
    }

    /**
     * Removes an entry from the backend data store.
     *
     * @param p The product to remove.
     */
    fun remove(p: ProductInfo): Boolean {
        synchronized(mDataLock) { return mData.remove(p) }
    }

    /**
     * Removes a [Collection] of entries from the backend data store.
     *
     * @param products The products to removes.
     */
    fun removeAll(products: Collection<ProductInfo>): Boolean {
        synchronized(mDataLock) { return mData.removeAll(products) }
    }

    /**
     * Gets the first found entry with the given issue directory.
     *
     * @param issueDirectory The issue directory to search for.
     * @return The product info item with the given issue directory.
     */
    fun getProductItem(issueDirectory: String): ProductInfo? {
        for (p in mData) {
            if ((issueDirectory == (p.issueDirectory))) {
                return p
            }
        }
        return null
    }

    /**
     * Fetches the backend data store.
     *
     * @return A unmodifiable set of the backend storage data items.
     */
    val data: Set<ProductInfo>
        get() = Collections.unmodifiableSet(mData)

    /**
     * {@inheritDoc}
     */
    override fun getFilter(): Filter {
        return mFilter
    }

    /**
     * Get the filtered list of product items.
     *
     * @return The sorted collection of the filtered data.
     */
    val filteredData: Set<ProductInfo>
        get() = Collections.unmodifiableSet(
            this.mFilteredData
        )

    /**
     * {@inheritDoc}
     */
    override fun iterator(): MutableIterator<ProductInfo> {
        // The iterator comes straight from the backing set, so remove through it changes the
        // stored data.
        return mData.iterator()
    }

    /**
     * Informs the [android.database.DataSetObserver] instances that the data was changed. The list should be
     * updated.
     */
    fun notifyDataSetChanged() {
        mDataSetObservable.notifyChanged()
    }

    /**
     * Informs the [android.database.DataSetObserver] instances that the data set is invalid.
     * All updates are ignored by the clients of the views.
     */
    fun notifyDataSetInvalidated() {
        mDataSetObservable.notifyInvalidated()
    }

    /**
     * Adds data set observers.
     */
    fun registerDataSetObserver(observer: DataSetObserver) {
        mDataSetObservable.registerObserver(observer)
    }

    /**
     * Removes data set observers.
     */
    fun unregisterDataSetObserver(observer: DataSetObserver) {
        mDataSetObservable.unregisterObserver(observer)
    }

    /**
     * Refreshes the view by updating the filter.
     */
    fun updateFilter() {
        // Reapplies the last constraint, so the filtered set reflects data added or removed since
        // the previous filter run.
        mFilter.filter(mFilter.mConstraint)
    }

    /**
     * Inner class for filtering the product item list.
     *
     * Implemented to filter the items before reloading the list with applied changes.
     */
    inner class ProductSearchFilter : Filter() {
        var mConstraint: CharSequence = ""

        /**
         * Filter runs this on a worker thread; the constraint is kept so later refreshes can
         * repeat it.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val results = FilterResults()
            mConstraint = constraint
            // An empty constraint leaves the results empty; publishResults then copies the full
            // data set instead.
            if (TextUtils.isEmpty(constraint)) {
            } else {
                // The constraint is quoted so it is matched as literal text, case-insensitively,
                // anywhere in the title or description.
                val pattern = Pattern.compile("(?i:.*" + Pattern.quote(constraint.toString()) + ".*)")
                val tmpData = TreeSet(sComparator)
                for (p in mData) {
                    // Title and description are joined so one search covers both fields, e.g.
                    // "Spring" matches a description line only.
                    val text = p.title + "\n" + p.description
                    val matcher = pattern.matcher(text)
                    if (matcher.find()) {
                        tmpData.add(p)
                    }
                }
                results.values = tmpData
                results.count = tmpData.size
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // Filter calls this on the main thread; the filtered set is rebuilt from scratch on
            // each publish.
            mFilteredData.clear()
            if (TextUtils.isEmpty(constraint)) {
                // Locked so the copy does not interleave with add, remove or put on the backing
                // set.
                synchronized(mDataLock) { mFilteredData.addAll(mData) }
            } else if (results.count != -1 && results.values != null) {
                @Suppress("UNCHECKED_CAST")
                mFilteredData.addAll(results.values as Collection<ProductInfo>)
            }
            notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * The comparator used for sorting the product item set.
         */
        private val sComparator = Comparator { productInfo1: ProductInfo, productInfo2: ProductInfo ->
            compareProducts(
                productInfo1, productInfo2
            )
        }

        /**
         * Compares two products to sort them in ascending order.
         *
         * @param productInfo1 The first product.
         * @param productInfo2 The second product.
         * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
         */
        private fun compareProducts(productInfo1: ProductInfo, productInfo2: ProductInfo): Int {
            // Type 1 items sort before all others; among equal types, items sort by ascending id.
            if (productInfo1.type != productInfo2.type) {
                return if (productInfo1.type == 1) {
                    -1
                } else {
                    1
                }
            }
            // Equal ids with equal types return 0, which the sets treat as the same entry.
            return if (productInfo1.id < productInfo2.id) {
                -1
            } else if (productInfo1.id == productInfo2.id) {
                0
            } else {
                1
            }
        }
    }
}
