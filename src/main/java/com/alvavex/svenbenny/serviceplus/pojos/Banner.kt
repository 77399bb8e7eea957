/*
 * Holds a banner's image and link, both nullable; BannerTypeAdapter reads and writes it as JSON.
 */
package com.alvavex.svenbenny.serviceplus.pojos

import com.google.gson.annotations.JsonAdapter

@Deprecated(message = "Use {@link com.alvavex.fulfillmentkit.model.Banner} instead.")
@JsonAdapter(BannerTypeAdapter::class)
class Banner {
  var image: String? = null
    internal set
  var link: String? = null
    internal set
}
