/*
 * Holds one issue's data as read-only properties: their setters are private, so only code inside
 * the class can change them, except isEntitled and isUpToDate, which stay writable from outside.
 * Product identifiers and preview images are private fields that are reached only through the two
 * accessor methods.
 */
package com.alvavex.svenbenny.serviceplus.pojos

import java.util.ArrayList
import java.util.HashMap

@Deprecated("Use {@link com.alvavex.fulfillmentkit.model.Issue} instead.")
class ServicePlusIssue {

    var title: String? = null
        private set
    var description: String? = null
        private set
    var id: Long = 0
        private set
    var content_url: String? = null
        private set
    var content_type: String? = null
        private set
    /**
     * Unlike the other properties, type is a val that starts as an empty string, and nothing in
     * this class assigns it.
     */
    val type: String? = ""
    var content_id: Int = 0
        private set
    var image_height: String? = null
        private set
    var image_width: String? = null
        private set
    var guid: String? = null
        private set
    var interactable_preview_enable: Boolean = false
        private set
    var mib_id: Int = 0
        private set
    private var product_identifiers: HashMap<String, String>? = null
    private var preview_images: ArrayList<String>? = null
    var vertical_preview_to_index: Int = 0
        private set
    var released_at: String? = null
        private set
    var enable_mib_read_backwards: Boolean = false
        private set
    var position: Int = 0
        private set
    var role: String? = null
        private set
    var additional_file_url: String? = null
        private set
    var isEntitled: Boolean = false
    var isUpToDate: Boolean = false

    fun getProductIdentifier(key: String): String? {
        // Throws NullPointerException if product_identifiers was never filled; returns null when
        // the map exists but has no such key.
        return this.product_identifiers!![key]
    }

    fun getPreviewImages(): List<String>? {
        // Returns the stored list itself, which may be null.
        return preview_images
    }
}
