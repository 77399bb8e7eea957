/*
 * Holds an optional ProductInfo; the empty constructor leaves it null and the other constructor
 * sets it.
 */
package com.alvavex.svenbenny.whitelabelapplication.events

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo

class PurchaseProductEvent {
    var mProduct: ProductInfo? = null

    constructor() {}

    constructor(product: ProductInfo) {
        mProduct = product
    }
}
