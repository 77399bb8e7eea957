/*
 * Holds a library response: banners, subscription and issue id lists, categories, expired
 * products, featured content and layout settings. Its getters turn the nested product, category
 * and layout objects into plain ids, names and values. Five getters use !! on nullable fields and
 * throw NullPointerException when those fields are absent.
 */
package com.alvavex.svenbenny.serviceplus.pojos

@Deprecated(message = "")
class Library {

    var banners: List<Banner>? = null
        private set
    var banner_display_time: Int = 0
        private set
    var available_subscription_products: List<Long>? = null
        private set
    private var active_subscription_products: List<SubscriptionProduct>? = null
    private var featured_content: FeaturedContent? = null
    private var expired_products: List<ExpiredProduct>? = null
    var available_issues: ArrayList<Long>? = null
        private set
    private var isUpToDate: Boolean = false

    var available_unreleased_issues: ArrayList<Long>? = null
        private set

    var deleted_issue_ids: ArrayList<Long>? = null
        private set
    // The library issue categories > map of category name to list of issue ids
    private var categories: HashMap<String, List<Long>>? = null

    var unmapped_issue_ids: List<Long>? = null
        private set

    private var app_view: AppView? = null

    var entitlements: ArrayList<Long>? = null
        private set

    fun hasFeaturedContent(): Boolean {
        return featured_content != null
    }

    /**
     * Maps each active product to its id, keeping list order; throws when
     * active_subscription_products is null.
     */
    fun getActiveSubscriptionProducts(): List<Long> {

        val ids = ArrayList<Long>()
        for (idprdt in active_subscription_products!!) {
            ids.add(idprdt.id)
        }
        return ids
    }

    /**
     * Returns the category names in HashMap iteration order, which is unspecified, or an empty
     * list when categories is null.
     */
    fun getCategories(): List<String> {
        val ids = ArrayList<String>()
        if (categories != null) {
            ids.addAll(categories!!.keys)
        }
        return ids
    }

    /**
     * Returns null for an unknown category name, but throws when categories itself is null.
     */
    fun getIssuesInCategory(category: String): List<Long>? {
        return categories!![category]
    }

    /**
     * Although the return type is nullable, a missing app_view makes !! throw rather than return
     * null.
     */
    fun getEnableLibUI(): Boolean? {
        return app_view?.library_layout!!.enable_library_ui
    }

    /**
     * With the library UI enabled, returns template_type, which defaults to "default" and throws
     * if it was set to null. With the UI disabled, the result is always "default".
     */
    fun getTemplateType(): String {
        val isLibUIEnable = app_view?.library_layout!!.enable_library_ui

        return if (isLibUIEnable)
            app_view!!.library_layout.template_type!!
        else
            "default"
    }

    /**
     * Widens the Int id to Long, so id 5 matches a product whose id is 5L. Returns the first
     * match's expires_at, or null when nothing matches.
     */
    fun getSubscriptionExpiryDate(id: Int): String? {

        for (product in active_subscription_products!!) {
            if (product.id == id.toLong()) {
                return product.expires_at
            }
        }
        return null
    }

    /**
     * Returns expires_at of the first expired product whose issue_id matches, or null when none
     * matches or the list is absent.
     */
    fun getExpiredProductExpiryDate(id: Long): String? {
        if (expired_products != null) {
            for (product in expired_products!!) {
                if (product.issue_id == id) {
                    return product.expires_at
                }
            }
        }
        return null
    }

    /**
     * Stays null when expired_products is null, so callers can tell an absent list from an empty
     * one.
     */
    fun getExpiredProducts(): List<Long>? {
        var ids: ArrayList<Long>? = null
        if (expired_products != null) {
            ids = ArrayList()
            for (product in expired_products!!) {
                ids.add(product.issue_id)
            }
        }
        return ids
    }

    /**
     * Returns -1 to mark that there is no featured content.
     */
    fun getFeaturedContentId(): Long {
        return if (featured_content != null) {
            featured_content!!.id
        } else -1
    }

    fun getFeaturedContentType(): String? {
        return if (featured_content != null) {
            featured_content!!.content_type
        } else null
    }

    class FeaturedContent {
        var content_type: String? = null
        var id: Long = 0
    }

    class SubscriptionProduct {
        var expires_at: String? = null
        var id: Long = 0
    }

    class ExpiredProduct {
        var expires_at: String? = null
        var issue_id: Long = 0
    }

    /**
     * library_layout is a val created along with AppView, so inside AppView it is never null.
     */
    class AppView{
        val library_layout = LibraryLayout()

        class LibraryLayout{
            var enable_library_ui : Boolean = false
            var template_type : String? = "default"
        }
    }
}
