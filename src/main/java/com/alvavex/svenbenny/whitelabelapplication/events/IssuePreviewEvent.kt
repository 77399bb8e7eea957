/*
 * Holds an optional ProductInfo, a boolean and a count, which start as null, false and zero.
 */
package com.alvavex.svenbenny.whitelabelapplication.events

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo

class IssuePreviewEvent {

    var mProduct: ProductInfo? = null
    var mOnlyThisProduct: Boolean = false
    var mPreviewCount: Int = 0
}
