/*
 * Pairs a brand id with its list of Category entries, both with private setters, and defines value
 * equality over the two.
 */
package com.alvavex.fulfillmentkit.model

class Categories {
    var brand_id: Long = 0
        private set
    var categories: ArrayList<Category>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as Categories

        return if (brand_id != that.brand_id) false else categories == that.categories

    }

    override fun hashCode(): Int {
        // Folds the 64-bit id into an Int by xoring its high half into its low half, so brand_id
        // 2^32 + 5 gives 4.
        var result = (brand_id xor brand_id.ushr(32)).toInt()
        result = 31 * result + if (categories != null) categories!!.hashCode() else 0
        return result
    }
}
