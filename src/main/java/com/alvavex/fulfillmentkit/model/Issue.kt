/*
 * Holds one issue's catalogue data: identifiers, title, description, release and content details,
 * preview settings and a role, all with private setters. It also keeps a private map of product
 * identifiers and a private list of preview images, which two accessor methods expose. equals
 * compares every field and hashCode mixes every field, so two issues are equal only when all of
 * them match.
 */
package com.alvavex.fulfillmentkit.model

class Issue {
    var id: Long = 0
        private set
    var title: String? = null
        private set
    var guid: String? = null
        private set
    var description: String? = null
        private set
    var position: Int = 0
        private set
    var released_at: String? = null
        private set
    var content_url: String? = null
        private set
    var content_type: String? = null
        private set
    var image_height: String? = null
        private set
    var image_width: String? = null
        private set
    var mib_id: Int = 0
        private set
    var content_id: Int = 0
        private set
    var role: String? = null
        private set

    /**
     * Read only through getProductIdentifier, and compared in equals and hashCode.
     */
    private var product_identifiers: HashMap<String, String>? = null
    /**
     * Read-only and starts as an empty string, not null, although its type allows null.
     */
    val type: String? = ""

    private var preview_images: ArrayList<String>? = null

    var interactable_preview_enable: Boolean = false
        private set
    var vertical_preview_to_index: Int = 0
        private set
    var additional_file_url: String? = null
        private set

    var enable_mib_read_backwards = false
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val issue = other as Issue

        // The primitive fields are checked first, then each nullable field, where two nulls match
        // and a null against a value does not.
        if (id != issue.id) return false
        if (position != issue.position) return false
        if (mib_id != issue.mib_id) return false
        if (content_id != issue.content_id) return false
        if (if (title != null) title != issue.title else issue.title != null) return false
        if (if (description != null) description != issue.description else issue.description != null) return false
        if (if (released_at != null) released_at != issue.released_at else issue.released_at != null) return false
        if (if (content_url != null) content_url != issue.content_url else issue.content_url != null) return false
        if (if (content_type != null) content_type != issue.content_type else issue.content_type != null) return false
        if (if (preview_images != null) preview_images != issue.preview_images else issue.preview_images != null) return false
        if (if (additional_file_url != null) additional_file_url != issue.additional_file_url else issue.additional_file_url != null) return false
        if (if (product_identifiers != null) product_identifiers != issue.product_identifiers else issue.product_identifiers != null) return false
        if (if (type != null) type != issue.type else issue.type != null) return false
        if (interactable_preview_enable != issue.interactable_preview_enable) return false
        if (vertical_preview_to_index != issue.vertical_preview_to_index) return false
        if (enable_mib_read_backwards != issue.enable_mib_read_backwards) return false
        if (if (role != null) role != issue.role else issue.role != null) return false
        if (if (guid != null) guid != issue.guid else issue.guid != null) return false
        if (if (image_width != null) image_width != issue.image_width else issue.image_width != null) return false
        return if (image_height != null) image_height == issue.image_height else issue.image_height == null

    }

    override fun hashCode(): Int {
        // Starts from the 64-bit id folded into an Int, then for each field multiplies by 31 and
        // adds that field's hash, using 0 for null and 1 or 0 for booleans; with id 1 and position
        // 2, the first two steps give 1 and then 31*1+2 = 33.
        var result = (id xor id.ushr(32)).toInt()
        result = 31 * result + position
        result = 31 * result + if (title != null) title!!.hashCode() else 0
        result = 31 * result + if (description != null) description!!.hashCode() else 0
        result = 31 * result + if (released_at != null) released_at!!.hashCode() else 0
        result = 31 * result + if (content_url != null) content_url!!.hashCode() else 0
        result = 31 * result + if (content_type != null) content_type!!.hashCode() else 0
        result = 31 * result + mib_id
        result = 31 * result + content_id
        result = 31 * result + if (preview_images != null) preview_images!!.hashCode() else 0
        result = 31 * result + if (additional_file_url != null) additional_file_url!!.hashCode() else 0
        result = 31 * result + if (product_identifiers != null) product_identifiers!!.hashCode() else 0
        result = 31 * result + if (image_width != null) image_width!!.hashCode() else 0
        result = 31 * result + if (image_height != null) image_height!!.hashCode() else 0
        // hashCode() on a nullable String gives 0 for null, so this line needs no null check.
        result = 31 * result + type.hashCode()
        result = 31 * result + if (interactable_preview_enable) 1 else 0
        result = 31 * result + vertical_preview_to_index
        result = 31 * result + if (role != null) role!!.hashCode() else 0
        result = 31 * result + if (guid != null) guid!!.hashCode() else 0
        result = 31 * result + if (enable_mib_read_backwards) 1 else 0
        return result
    }

    /**
     * Returns the stored list itself, not a copy, typed as a read-only List.
     */
    fun getPreviewImages(): List<String>? = preview_images

    /**
     * Throws NullPointerException when the map is null, and returns null when the map lacks the
     * key.
     */
    fun getProductIdentifier(key: String): String? = this.product_identifiers!![key]
}
