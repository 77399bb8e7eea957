/*
 * Builds cover image addresses from a template string and converts an object into another class by
 * passing it through JSON.
 */
package com.alvavex.svenbenny.serviceplus

import com.google.gson.Gson

@Deprecated("Use {@link com.alvavex.fulfillmentkit.util.FulfillmentKitUtil} instead.")
object FulfillmentHelper {
  /**
   * Generate cover image url based on resolution
   */
  fun generateCoverImageUrl(imageUrl: String, id: Long, small: Boolean): String {
    val searchStringId = "<id>"
    val searchStringWidth = "<width>"
    val searchStringHeight = "<height>"

    val replacement = "${id}"
    val width = if (small) 344 else 600

    // Each placeholder is replaced wherever it occurs, and the height one is removed. For example,
    // "c/<id>_<width>_<height>" with id 7 and small true gives "c/7_344_".
    return imageUrl.replace(searchStringId, replacement)
        .replace(searchStringWidth, width.toString())
        .replace(searchStringHeight, "")
  }

  /**
   * Serialises the object and parses the JSON as classOfT, so values carry over only where JSON
   * field names match.
   */
  internal fun <T> map(classOfT: Class<T>, `object`: Any, gson: Gson): T {
    return gson.fromJson<T>(gson.toJson(`object`), classOfT)
  }
}
