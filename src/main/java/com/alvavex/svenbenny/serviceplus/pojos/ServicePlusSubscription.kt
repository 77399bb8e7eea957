/*
 * Holds one subscription's data as read-only properties whose setters are private, with isUpToDate
 * left writable from outside. Product identifiers, secondary images and the grid-display flag are
 * private and read only through the three accessor methods.
 */
package com.alvavex.svenbenny.serviceplus.pojos

import java.util.ArrayList
import java.util.HashMap

@Deprecated("Use {@link com.alvavex.fulfillmentkit.model.Subscription} instead.")
class ServicePlusSubscription {

    var title: String? = null
        private set
    var description: String? = null
        private set
    var id: Long = 0
        private set
    var image_height: String? = null
        private set
    var image_width: String? = null
        private set
    private var display_in_issues_grid: Boolean = false
    private var product_identifiers: HashMap<String, String>? = null
    private var secondary_images: ArrayList<String>? = null
    var isUpToDate: Boolean = false
    var issues: ArrayList<Long>? = null
        private set
    var position: Int = 0
        private set
    var available: Boolean = false
        private set

    fun getProductIdentifier(key: String): String? {
        // The !! throws NullPointerException when product_identifiers is null; a missing key gives
        // null.
        return this.product_identifiers!![key]
    }

    fun displayInIssuesGrid(): Boolean {
        // Exposes the private flag through a method call rather than as a property.
        return display_in_issues_grid
    }

    fun getSecondaryImages(): List<String>? {
        return secondary_images
    }
}
