/*
 * Converts a Banner to and from a JSON object for Gson: read fills a new Banner from the image and
 * link keys, and write emits only those two keys.
 */
package com.alvavex.fulfillmentkit.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.alvavex.fulfillmentkit.model.Banner
import java.io.IOException

class BannerTypeAdapter : TypeAdapter<Banner>() {

    @Throws(IOException::class)
    override fun read(reader: JsonReader): Banner {
        val banner = Banner()
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys other than image and link are skipped, so extra fields in the payload do not
            // break parsing.
            when (reader.nextName()) {
                "image" -> {
                    // A non-string value such as null or a nested object makes nextString throw
                    // IllegalStateException; the field is then set to null and the value is
                    // skipped, so the reader stays at the next key.
                    try {
                        banner.image = reader.nextString()
                    } catch (e: IllegalStateException) {
                        banner.image = null
                        reader.skipValue()
                    }
                }
                "link" -> {
                    try {
                        banner.link = reader.nextString()
                    } catch (e: IllegalStateException) {
                        banner.link = null
                        reader.skipValue()
                    }
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return banner
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, banner: Banner) {
        writer.beginObject()
        writer.name("image").value(banner.image)
        writer.name("link").value(banner.link)
        writer.endObject()
    }
}
