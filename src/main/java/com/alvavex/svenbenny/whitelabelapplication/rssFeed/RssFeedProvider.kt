/*
 * Downloads an RSS document from a URL and turns each item element into an RssFeedModel. parse
 * opens the stream and walks the pull-parser events in order. An opening item starts a new model,
 * recognised child tags fill its fields, the closing item appends it, and a closing channel stops
 * the loop early. Any exception ends parsing, and the models gathered so far are returned; the
 * stream is closed either way.
 */
package com.alvavex.svenbenny.whitelabelapplication.rssFeed

import android.util.Xml
import java.io.IOException
import java.io.InputStream
import java.net.URL
import org.xmlpull.v1.XmlPullParser

class RssFeedProvider {
    companion object {
        private val ITEM = "item"
        private val MEDIA_CONTENT = "media:content"
        private val IMAGE = "image"
        private val ENCLOSURE = "enclosure"
        private val TITLE = "title"
        private val LINK = "link"
        private val CHANNEL = "channel"
        private val DESCRIPTION = "description"
        private val PUB_DATE = "pubDate"
    }

    fun parse(rssFeed: String): ArrayList<RssFeedModel> {
        val allFeedModels = ArrayList<RssFeedModel>()
        val parser = Xml.newPullParser()
        var `in`: InputStream? = null
        try {
            // Namespace processing is off, so a media:content tag keeps its prefix in parser.name
            // and matches MEDIA_CONTENT literally.
            parser.setFeature(org.xmlpull.v1.XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            `in` = URL(rssFeed).openConnection().getInputStream()
            parser.setInput(`in`, null)

            var eventType: Int = parser.eventType
            // Null until the first item opens, so any title, link or description at channel level
            // before that is skipped.
            var curRssFeedModel: RssFeedModel? = null
            var parsingDone = false

            while (eventType != XmlPullParser.END_DOCUMENT && !parsingDone) {
                val name: String
                when (eventType) {
                    XmlPullParser.START_DOCUMENT -> {
                    }
                    XmlPullParser.START_TAG -> {
                        name = parser.name
                        if (name != null) {
                            if (name.equals(ITEM, ignoreCase = true)) {
                                curRssFeedModel = RssFeedModel()
                            } else if (curRssFeedModel != null) {
                                if (name.equals(LINK, ignoreCase = true)) {
                                    curRssFeedModel.link = parser.nextText()
                                } else if (name.equals(DESCRIPTION, ignoreCase = true)) {
                                    // Trimming with it <= ' ' strips spaces and control
                                    // characters, so a description such as " \n Hello \n" becomes
                                    // "Hello".
                                    curRssFeedModel.description = parser.nextText().trim { it <= ' ' }
                                } else if (name.equals(ENCLOSURE, ignoreCase = true)
                                        || name.equals(IMAGE, ignoreCase = true)
                                        || name.equals(MEDIA_CONTENT, ignoreCase = true)) {
                                    // Image-style tags carry their address in a url attribute
                                    // rather than in text; getAttributeValue gives null when that
                                    // attribute is absent.
                                    curRssFeedModel.feedImage = parser.getAttributeValue(null, "url")
                                } else if (name.equals(TITLE, ignoreCase = true)) {
                                    curRssFeedModel.title = parser.nextText().trim { it <= ' ' }
                                }
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        name = parser.name
                        // Example: <item><title>Hi</title><enclosure url="a.jpg"/></item> yields
                        // one model with title Hi and feedImage a.jpg, added to the list here.
                        if (name.equals(ITEM, ignoreCase = true) && curRssFeedModel != null) {
                            allFeedModels.add(curRssFeedModel)
                        } else if (name.equals(CHANNEL, ignoreCase = true)) {
                            parsingDone = true
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                `in`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return allFeedModels
    }
}
