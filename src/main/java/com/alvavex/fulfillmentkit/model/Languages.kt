/*
 * Holds a brand id and its list of languages. Two instances are equal only when both fields match,
 * and a null list equals only another null list and hashes as 0.
 */
package com.alvavex.fulfillmentkit.model

class Languages {

    var brand_id: Long = 0
        private set
    var languages: ArrayList<Language>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != Languages::class.java) return false

        val languages = other as Languages
        if (this.brand_id != languages.brand_id) return false
        return this.languages == languages.languages
    }

    override fun hashCode(): Int {
        return brand_id.hashCode() * 31 + (languages?.hashCode() ?: 0)
    }
}
