/*
 * Reads and writes a Banner as a JSON object with only the image and link keys. When reading, any
 * other key is skipped.
 */
package com.alvavex.svenbenny.serviceplus.pojos

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

@Deprecated(message = "Use {@link com.alvavex.fulfillmentkit.util.BannerTypeAdapter} instead.")
class BannerTypeAdapter : TypeAdapter<Banner>() {
  override fun write(out: JsonWriter, banner: Banner) {
    out.beginObject()
    out.name("image").value(banner.image)
    out.name("link").value(banner.link)
    out.endObject()
  }

  override fun read(`in`: JsonReader): Banner {
    val item = Banner()

    `in`.beginObject()
    while (`in`.hasNext()) {
      val name = `in`.nextName()
      when (name) {
        "image" -> try {
          item.image = `in`.nextString()
        } catch (e: IllegalStateException) {
          // A JSON null, boolean, object or array makes nextString throw IllegalStateException, so
          // the field is set to null and the value is skipped to keep the reader in step.
          item.image = null
          `in`.skipValue()
        }

        "link" -> try {
          item.link = `in`.nextString()
        } catch (e: IllegalStateException) {
          item.link = null
          `in`.skipValue()
        }

        else -> `in`.skipValue()
      }
    }

    `in`.endObject()
    return item
  }
}
