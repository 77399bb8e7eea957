/*
 * Loads the product categories from the fulfillment service and publishes them as tab parent
 * items. Reading dataNew or calling getData subscribes to the categoriesNew or categories stream
 * and returns the shared data LiveData at once. When the stream emits, a companion helper passes
 * the result to updateCategories or updateCategoriesNew. Those build the item list, post it, and
 * replace the categories held by CategoriesManager. Failures are only logged, so data keeps its
 * last value.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.alvavex.fulfillmentkit.model.Categories
import com.alvavex.svenbenny.applib.util.RxUtils
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import java.util.TreeSet

/**
 * Performs a reload of the categories and then gets the data from them.
 *
 * @param mApplication The application of the app.
 */
internal class TabLayoutRepository(private val mApplication: Application) {
    var mFilteredData: TreeSet<ProductInfo>? = null
    var set: TreeSet<ProductInfo>? = null
    /**
     * Shared by both getters, so observers see the result of whichever fetch finished last; it
     * holds no value until the first successful fetch.
     */
    private val data: MutableLiveData<ArrayList<LibraryTabParentItem>> = MutableLiveData()

    /**
     * Each read starts a new subscription; when getService() returns null nothing is fetched and
     * the current data is returned unchanged.
     */
    val dataNew: MutableLiveData<ArrayList<LibraryTabParentItem>>
        get() {
            // The emission is typed Any after applySchedulers<Any>, hence the cast to Categories
            // in the success callback.
            FulfillmentService.getService()?.categoriesNew
                ?.compose(RxUtils.applySchedulers<Any>())
                ?.subscribe(
                    { categories ->
                        applyCategoriesNew(
                            this,
                            categories as Categories
                        )
                    },
                    { throwable -> logDataNewError(throwable) }
                )

            return data
        }

    fun getData(): MutableLiveData<ArrayList<LibraryTabParentItem>> {
        FulfillmentService.getService()?.categories
            ?.compose(RxUtils.applySchedulers<Any>())
            ?.subscribe(
                { categories ->
                    applyCategories(
                        this,
                        categories as Categories
                    )
                },
                { throwable -> logDataError(throwable) }
            )

        return data
    }

    companion object {

        private const val LOG_TAG = "TabLayoutRepository"

        private fun applyCategories(
            tlr: TabLayoutRepository,
            categories: Categories
        ) {
            tlr.updateCategories(categories)
        }

        private fun applyCategoriesNew(
            tlr: TabLayoutRepository,
            categories: Categories
        ) {
            tlr.updateCategoriesNew(categories)
        }

        private fun logDataError(error: Throwable) {
            logCategoriesError(error)
        }

        private fun logDataNewError(error: Throwable) {
            logCategoriesNewError(error)
        }

        private fun logCategoriesError(error: Throwable) {
            LogUtils.e(LOG_TAG, "Unable to get categories", error)
        }

        private fun logCategoriesNewError(error: Throwable) {
            LogUtils.e(LOG_TAG, "Unable to get categories", error)
        }
    }

    private var list: ArrayList<LibraryTabParentItem> = ArrayList()


    private fun updateCategories(categories: Categories) {
        list = parentListItem(
            categories.categories,
            mApplication.applicationContext
        )
        // postValue, unlike setValue, may be called from any thread; observers receive the list on
        // the main thread.
        data.postValue(list)

        // init runs with the application context on every update, and clearing before setting
        // leaves only this fetch's categories in the manager.
        CategoriesManager.apply {
            init(mApplication.applicationContext)
            clearCategories()
            setCategories(categories)
        }
    }


    private fun updateCategoriesNew(categories: Categories) {
        // Same steps as updateCategories, fed by the categoriesNew stream instead.
        list = parentListItem(
                categories.categories,
            mApplication.applicationContext
        )
        data.postValue(list)

        CategoriesManager.apply {
            init(mApplication.applicationContext)
            clearCategories()
            setCategories(categories)
        }
    }
}
