/*
 * Pairs an integer result code with a ProductInfo, and the two-argument constructor requires a
 * non-null product.
 */
package com.alvavex.svenbenny.whitelabelapplication.events

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo
import com.alvavex.svenbenny.whitelabelapplication.StoreManager

class ProductPurchasedEvent {
    var mResult: Int = 0
    var mProduct: ProductInfo? = null

    /**
     * Called without arguments, the result is StoreManager.RESULT_ERROR and no product is
     * attached.
     */
    constructor() {
        mResult = StoreManager.RESULT_ERROR
        mProduct = null
    }

    constructor(result: Int, product: ProductInfo) {
        mResult = result
        mProduct = product
    }
}
