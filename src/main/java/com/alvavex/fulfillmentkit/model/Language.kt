/*
 * Describes a language by id, name and the ids of its issues, with private setters and value
 * equality over all three fields.
 */
package com.alvavex.fulfillmentkit.model

class Language {
    var id: Long = 0
        private set
    var name: String? = null
        private set
    var issue_ids: ArrayList<Long>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val language = other as Language

        if (id != language.id) return false
        if (if (name != null) name != language.name else language.name != null) return false
        return if (issue_ids != null) issue_ids == language.issue_ids else language.issue_ids == null

    }

    override fun hashCode(): Int {
        // Xors the id's upper 32 bits into its lower ones, then mixes in name and issue_ids with
        // the factor 31, using 0 for nulls.
        var result = (id xor id.ushr(32)).toInt()
        result = 31 * result + if (name != null) name!!.hashCode() else 0
        result = 31 * result + if (issue_ids != null) issue_ids!!.hashCode() else 0
        return result
    }
}
