/*
 * Shows a product grid limited to one Category, built on CategoryAdapter over the product list's
 * filteredData. The category comes in through the secondary constructor and is saved as JSON under
 * the "category" key in onSaveInstanceState. onCreate reads it back, so it survives when the
 * fragment is recreated with the no-argument constructor. getConstraint hands that category to the
 * base class.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments.issues

import android.annotation.SuppressLint
import android.os.Bundle
import com.google.gson.GsonBuilder
import com.alvavex.fulfillmentkit.model.Category
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.whitelabelapplication.ProductList
import com.alvavex.svenbenny.whitelabelapplication.adapters.BaseIssueGridViewAdapter
import com.alvavex.svenbenny.whitelabelapplication.adapters.CategoryAdapter

@SuppressLint(value = ["ValidFragment"])
class CategoryFragment() : BaseIssueGridViewFragment<Category>() {
    private var mCategory: Category? = null
    var products: ProductList? = null
    var categoryAdapter: CategoryAdapter? = null

    override fun createAdapter(products: ProductList): BaseIssueGridViewAdapter<Category> {
        this.products = products
        // The adapter is kept in a field so that setDataToRefresh can notify it later; context!!
        // throws if the fragment is not attached.
        categoryAdapter = CategoryAdapter(context!!, this.products!!.filteredData)
        return categoryAdapter!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if ((savedInstanceState != null) && savedInstanceState.containsKey(CATEGORY_KEY)) {
            // The key check skips a first creation, and a saved null serialises to the JSON text
            // null, which reads back as null.
            mCategory = sGson.fromJson(savedInstanceState.getString(CATEGORY_KEY), Category::class.java)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(CATEGORY_KEY, sGson.toJson(mCategory))
    }

    constructor(category: Category) : this() {
        mTitle = category.name
        mCategory = category
    }

    fun setDataToRefresh(products: ProductList) {
        this.products = products;
        // The ?. does nothing when createAdapter has not run yet, and the adapter is not given the
        // new list here.
        categoryAdapter?.notifyDataSetChanged()
    }

    override fun getConstraint(): Category? {
        return mCategory
    }

    override fun reachedListViewTop(reached: Boolean) {
        (activity as AlvaVexActivity).enablePullTORefresh(reached)
    }

    companion object {
        private val CATEGORY_KEY = "category"
        internal val sGson = GsonBuilder().create()
    }
}
