package com.alvavex.svenbenny.whitelabelapplication.events

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo

/**
 * Holds one nullable ProductInfo, which stays null until it is assigned after construction.
 */
class RemoveBadgeEvent {
    var product: ProductInfo? = null
}
