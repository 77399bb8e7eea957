/*
 * Holds process-wide mutable state for one deep-linked product: the product object, its id and
 * type as strings, and a download flag.
 */
package com.alvavex.svenbenny.whitelabelapplication

object DeeplinkProduct {

    var instance: DeeplinkProduct? = null
        get() {
            if (field == null) {
                synchronized(DeeplinkProduct::class.java) {
                    if (field == null) field = this;
                }
            }

            return field
        }

    var product: ProductInfo? = null
    var productId = ""
    var productType = ""
    var isDownload = false

}
