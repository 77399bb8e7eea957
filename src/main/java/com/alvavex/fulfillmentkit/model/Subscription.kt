/*
 * Holds one subscription's display data, its issue ids and product identifiers keyed by string,
 * with value equality over every field. Most fields can be read but have private setters.
 * product_identifiers is reached only by key, display_in_issues_grid through a getter function,
 * and secondary_images is returned directly.
 */
package com.alvavex.fulfillmentkit.model

class Subscription {

    var available: Boolean = false
        private set
    var description: String? = null
        private set
    private var display_in_issues_grid: Boolean = false
    var id: Long = 0
        private set
    var image_height: String? = null
        private set
    var image_width: String? = null
        private set
    var issues: ArrayList<Long>? = null
        private set
    var position: Int = 0
        private set
    private var product_identifiers: HashMap<String, String>? = null
    private var secondary_images: ArrayList<String>? = null
    var title: String? = null
        private set

    fun displayInIssuesGrid() :Boolean {
        return  display_in_issues_grid
    }

    /**
     * Throws NullPointerException when product_identifiers is null; a missing key gives null.
     */
    fun getProductIdentifier (key: String)  : String? {
        return product_identifiers!!.get(key)
    }

    /**
     * Returns the stored list itself under a read-only type, or null when none is set.
     */
    fun getSecondaryImages(): List<String>? {
        return secondary_images
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != Subscription::class.java) return false

        val subscription = other as Subscription
        if (id != subscription.id) return false
        if (position != subscription.position) return false
        if (available != subscription.available) return false
        if (display_in_issues_grid != subscription.display_in_issues_grid) return false
        if (title != subscription.title) return false
        if (description != subscription.description) return false
        if (product_identifiers != subscription.product_identifiers) return false
        if (secondary_images != subscription.secondary_images) return false
        if (image_width != subscription.image_width) return false
        if (image_height != subscription.image_height) return false
        if (issues != subscription.issues) return false
        return true
    }

    /**
     * Mixes every field that equals compares, booleans as 1 or 0 and nulls as 0, so equal objects
     * get equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + position
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (product_identifiers?.hashCode() ?: 0)
        result = 31 * result + (if (available) 1 else 0)
        result = 31 * result + (if (display_in_issues_grid) 1 else 0)
        result = 31 * result + (secondary_images?.hashCode() ?: 0)
        result = 31 * result + (image_width?.hashCode() ?: 0)
        result = 31 * result + (image_height?.hashCode() ?: 0)
        result = 31 * result + (issues?.hashCode() ?: 0)
        return result
    }
}
