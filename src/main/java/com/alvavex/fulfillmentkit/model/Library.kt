/*
 * Holds a library snapshot: lists of issue ids, banners and their display time, subscription
 * products, expired products, featured content and categories. The getters reduce the nested
 * records to plain values (ids, expiry strings or content type), so callers do not handle the
 * records themselves. Equality and hashing cover the public lists, banner timing, the nested
 * records and the category names, but not app_view. Several getters dereference their backing
 * field with !!, so that field must be populated before they are called.
 */
package com.alvavex.fulfillmentkit.model

class Library {

    var available_issues: List<Long>? = null
        private set
    var entitlements: List<Long>? = null
        private set
    var unmapped_issue_ids: List<Long>? = null
        private set
    /**
     * Private, and read through getExpiredProducts and getExpiredProductExpiryDate, both of which
     * work on issue_id.
     */
    private var expired_products: List<ExpiredProduct>? = null
    private var featured_content: FeaturedContent? = null
    private var app_view: AppView? = null
    var available_subscription_products: List<Long>? = null
        private set
    /**
     * Full product records; getActiveSubscriptionProducts exposes only their ids, and
     * getSubscriptionExpiryDate looks up an expiry by id.
     */
    private var active_subscription_products: List<SubscriptionProduct>? = null
    var banners: List<Banner>? = null
        private set
    var banner_display_time: Int = 0
        private set
    var deleted_issue_ids: ArrayList<Long>? = null
        private set
    var available_unreleased_issues: ArrayList<Long>? = null
        private set
    /**
     * Maps a category name to issue ids; getCategories exposes only the names, and
     * getIssuesInCategory gives the ids for one name.
     */
    private var categories: HashMap<String, List<Long>>? = null


    /**
     * Copies each product id into a new list in stored order, and throws NullPointerException when
     * active_subscription_products is null.
     */
    fun getActiveSubscriptionProducts(): List<Long> {
        val productIds = ArrayList<Long>()
        active_subscription_products!!.forEach { productIds.add(it.id) }
        return productIds
    }

    /**
     * Returns a fresh list of category names, empty rather than null when no map is set; the order
     * follows the HashMap's iteration.
     */
    fun getCategories(): List<String> {
        val categories = ArrayList<String>()
        if (this.categories != null) {
            categories.addAll(this.categories!!.keys)
        }
        return categories
    }

    /**
     * Returns expires_at of the first expired product whose issue_id matches, or null when none
     * matches or the list is null. The return inside the inline forEach leaves the whole function.
     */
    fun getExpiredProductExpiryDate(id: Long): String? {
        expired_products?.forEach { expiredProduct ->
            if (expiredProduct.issue_id == id) {
                return expiredProduct.expires_at
            }
        }

        return null
    }

    /**
     * Keeps null apart from empty: a missing list gives null, and an empty list gives an empty
     * list of ids.
     */
    fun getExpiredProducts(): List<Long>? {
        var expired_product_ids: ArrayList<Long>? = null
        if (expired_products != null) {
            expired_product_ids = ArrayList<Long>()
            expired_products?.forEach { expired_product_ids.add(it.issue_id) }
        }
        return expired_product_ids
    }

    /**
     * Gives -1 when featured_content is null; hasFeaturedContent tells whether one is set.
     */
    fun getFeaturedContentId(): Long {
        return featured_content?.id ?: -1
    }

    fun getFeaturedContentType(): String? {
        return featured_content?.content_type
    }

    /**
     * Throws NullPointerException when categories is null; a name that is not in the map yields
     * null.
     */
    fun getIssuesInCategory(category: String): List<Long>? {
        return this.categories!!.get(category)
    }

    /**
     * Widens the Int to Long before comparing, so 7 matches a product with id 7L. The first match
     * wins, and null comes back when none matches. The list must be non-null.
     */
    fun getSubscriptionExpiryDate(id: Int): String? {
        active_subscription_products!!.forEach { subscriptionProduct ->
            if (subscriptionProduct.id == id.toLong()) {
                return subscriptionProduct.expires_at
            }
        }
        return null
    }

    fun hasFeaturedContent(): Boolean {
        return featured_content != null
    }

    /**
     * Value pair of content type and id; equality needs both to match.
     */
    class FeaturedContent {
        var content_type: String? = null
        var id: Long = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != FeaturedContent::class.java) return false

            val content = other as FeaturedContent
            return id == content.id && content_type == content.content_type
        }

        override fun hashCode(): Int {
            // A null content_type, which equals accepts, contributes 0 to the hash.
            return (content_type?.hashCode() ?: 0) * 31 + id.hashCode()
        }
    }

    /**
     * Compares the same fields hashCode mixes. Categories compare by key names only, so two
     * libraries that differ only in a category's issue ids are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != Library::class.java) return false

        var library = other as? Library
        if (this.banner_display_time != library?.banner_display_time) return false
        if (this.available_issues != library?.available_issues) return false
        if (this.entitlements != library?.entitlements) return false
        if (this.unmapped_issue_ids != library?.unmapped_issue_ids) return false
        if (this.expired_products != library?.expired_products) return false
        if (this.featured_content != library?.featured_content) return false
        if (this.available_subscription_products != library?.available_subscription_products) return false
        if (this.active_subscription_products != library?.active_subscription_products) return false
        if (this.deleted_issue_ids != library?.deleted_issue_ids) return false
        if (this.available_unreleased_issues != library?.available_unreleased_issues) return false
        if (this.banners != library?.banners) return false
        if (this.getCategories() != library?.getCategories()) return false
        return true
    }

    /**
     * Combines fields with multiplier 31. A null field adds 0, and banner_display_time enters as
     * its raw Int.
     */
    override fun hashCode(): Int {
        var result = available_issues?.hashCode() ?: 0
        result = 31 * result + (entitlements?.hashCode() ?: 0)
        result = 31 * result + (unmapped_issue_ids?.hashCode() ?: 0)
        result = 31 * result + (expired_products?.hashCode() ?: 0)
        result = 31 * result + (featured_content?.hashCode() ?: 0)
        result = 31 * result + (available_subscription_products?.hashCode() ?: 0)
        result = 31 * result + (active_subscription_products?.hashCode() ?: 0)
        result = 31 * result + (banners?.hashCode() ?: 0)
        result = 31 * result + (banner_display_time)
        result = 31 * result + (deleted_issue_ids?.hashCode() ?: 0)
        result = 31 * result + (available_unreleased_issues?.hashCode() ?: 0)
        // Hashes the same key-name list that equals compares, keeping the two consistent.
        result = 31 * result + getCategories().hashCode()
        return result
    }

    /**
     * Subscription record that the getters reduce to its id or its expiry string.
     */
    class SubscriptionProduct {
        var expires_at: String? = null
        var id: Long = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != SubscriptionProduct::class.java) return false

            val product = other as SubscriptionProduct
            return id == product.id && expires_at == product.expires_at
        }

        override fun hashCode(): Int {
            return id.hashCode() * 31 + expires_at!!.hashCode()
        }
    }

    /**
     * Layout settings; library_layout starts as a fresh LibraryLayout with the UI off and
     * template_type set to "default".
     */
    class AppView {
        val library_layout: LibraryLayout = LibraryLayout()

        class LibraryLayout {
            var enable_library_ui: Boolean = false
            var template_type: String? = "default"
        }
    }

    /**
     * Pairs an issue id with its expiry string, and equality needs both to match.
     */
    class ExpiredProduct {
        var expires_at: String? = null
        var issue_id: Long = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != ExpiredProduct::class.java) return false

            val product = other as ExpiredProduct
            return issue_id == product.issue_id && expires_at == product.expires_at
        }

        override fun hashCode(): Int {
            return issue_id.hashCode() * 31 + expires_at!!.hashCode()
        }
    }
}
