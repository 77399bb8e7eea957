/*
 * Holds a banner's image and link strings and treats two banners as equal when both strings match,
 * nulls included; Gson reads and writes it through BannerTypeAdapter instead of by reflection.
 */
package com.alvavex.fulfillmentkit.model

import com.google.gson.annotations.JsonAdapter
import com.alvavex.fulfillmentkit.util.BannerTypeAdapter

@JsonAdapter(BannerTypeAdapter::class)
class Banner {
    var image: String? = null
    var link: String? = null

    /**
     * Two nulls count as equal, but a null against a non-null value does not.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val banner = other as Banner

        if (if (this.image != null) this.image != banner.image else banner.image != null) return false
        if (if (this.link != null) this.link != banner.link else banner.link != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = if (this.image != null) this.image!!.hashCode() else 0
        result = 31 * result + if (this.link != null) this.link!!.hashCode() else 0
        return result
    }
}
