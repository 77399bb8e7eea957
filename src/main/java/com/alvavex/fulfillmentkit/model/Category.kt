/*
 * Describes one category by id, name, alternate name and the ids of its issues, with value
 * equality over all four fields.
 */
package com.alvavex.fulfillmentkit.model

class Category {
    var id: Long = 0
        private set
    var name: String? = null
        private set
    var alternate_name: String? = null
        private set
    var issue_ids: ArrayList<Long>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val category = other as Category

        if (id != category.id) return false
        // Each nullable field matches when both sides are null or both hold equal values.
        if (if (name != null) name != category.name else category.name != null) return false
        if (if (alternate_name != null)
                alternate_name != category.alternate_name
            else
                category.alternate_name != null
        )
            return false
        return if (issue_ids != null) issue_ids == category.issue_ids else category.issue_ids == null

    }

    /**
     * The hash leaves out alternate_name, so categories that differ only there compare unequal but
     * share a hash; equal objects still always hash alike.
     */
    override fun hashCode(): Int {
        var result = (id xor id.ushr(32)).toInt()
        result = 31 * result + if (name != null) name!!.hashCode() else 0
        result = 31 * result + if (issue_ids != null) issue_ids!!.hashCode() else 0
        return result
    }
}
