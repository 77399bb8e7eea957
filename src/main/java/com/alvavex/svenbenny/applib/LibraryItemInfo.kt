/*
 * Describes one issue stored in a folder on disk. fillFromPath reads that folder's issue.xml to
 * get the issue name from the brand element and the first vertical's link. It then looks in that
 * vertical's thumbnails folder for an image file. The modification time of issue.xml serves as the
 * upload date. writeToParcel and readFromParcel must keep the same field order: path, name,
 * thumbnail path, then the date as epoch milliseconds.
 */
package com.alvavex.svenbenny.applib

import android.os.Parcel
import android.os.Parcelable
import android.text.format.Time
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import org.apache.commons.io.IOUtils
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class LibraryItemInfo : Parcelable {
    companion object {
        private const val THUMBNAIL_SUFFIX_JPG = "_stwt_00.jpg"
        private const val THUMBNAIL_SUFFIX_IOS_2X_JPG = "_stwt_00@2x.jpg"
        private const val THUMBNAIL_SUFFIX_IOS_3X_JPG = "_stwt_00@3x.jpg"
        private const val THUMBNAIL_SUFFIX_PNG = "_stwt_00.png"

        /**
         * Needed by the Parcelable contract; createFromParcel delegates to the Parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LibraryItemInfo> =
            object : Parcelable.Creator<LibraryItemInfo> {
                override fun createFromParcel(source: Parcel): LibraryItemInfo {
                    return LibraryItemInfo(source)
                }

                override fun newArray(size: Int): Array<LibraryItemInfo?> {
                    return arrayOfNulls(size)
                }
            }
    }

    var issueName: String? = null
        private set
    var issuePath: String? = null
        private set
    var thumbNailPath: String? = null
        private set
    /**
     * Carried across parcels as epoch milliseconds.
     */
    private var mUploadDate = Time()

    constructor() {}
    constructor(source: Parcel) {
        readFromParcel(source)
    }

    private fun readFromParcel(source: Parcel) {
        issuePath = source.readString()
        issueName = source.readString()
        thumbNailPath = source.readString()
        // A fresh Time replaces the old one before the stored milliseconds are applied.
        mUploadDate = Time()
        mUploadDate.set(source.readLong())
    }

    fun fillFromPath(path: String) {
        issuePath = path
        val issueXmlFile = File(issuePath + File.separator + "issue.xml")
        // A missing issue.xml gives lastModified 0, so the date becomes the epoch even though the
        // method then returns early.
        mUploadDate.set(issueXmlFile.lastModified())
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(issueXmlFile)
            parseThumbNailPath(populateIssueName(fis))
        } catch (e: FileNotFoundException) {
            // Without issue.xml, the name and thumbnail path keep their earlier values; finally
            // still runs, and closeQuietly accepts the null stream.
            return
        } finally {
            IOUtils.closeQuietly(fis)
        }
    }

    /**
     * A null link sets nothing, so thumbNailPath keeps its previous value.
     */
    internal fun parseThumbNailPath(firstVerticalPath: String?) {
        if (firstVerticalPath == null) {
            return
        }
        val vertLinkBuilder = StringBuilder()
        vertLinkBuilder.append(issuePath).append(File.separator).append("verticals")
            .append(File.separator).append(firstVerticalPath)
        // For issuePath "/data/i1" and link "v1" the base is
        // "/data/i1/verticals/v1/thumbnails/v1", and each suffix below is appended to it in turn.
        val thumbNailBasePath = vertLinkBuilder.append(File.separator)
            .append("thumbnails").append(File.separator).append(firstVerticalPath)
            .toString()
        var thumbnailFileSuffix = thumbNailBasePath + THUMBNAIL_SUFFIX_JPG
        if (File(thumbnailFileSuffix).exists()) {
            thumbNailPath = thumbnailFileSuffix
            return
        }
        thumbnailFileSuffix = thumbNailBasePath + THUMBNAIL_SUFFIX_IOS_2X_JPG
        if (File(thumbnailFileSuffix).exists()) {
            thumbNailPath = thumbnailFileSuffix
            return
        }
        thumbnailFileSuffix = thumbNailBasePath + THUMBNAIL_SUFFIX_IOS_3X_JPG
        if (File(thumbnailFileSuffix).exists()) {
            thumbNailPath = thumbnailFileSuffix
        } else {
            // The PNG name is used as the fallback without checking that the file exists.
            thumbnailFileSuffix = thumbNailBasePath + THUMBNAIL_SUFFIX_PNG
            thumbNailPath = thumbnailFileSuffix
        }
    }

    /**
     * Sets issueName as a side effect and returns the link attribute of the first element inside
     * verticals, or null.
     */
    internal fun populateIssueName(issueFd: InputStream): String? {
        var vertical: String? = null
        try {
            val parserFactory = XmlPullParserFactory.newInstance()
            val parser = parserFactory.newPullParser()
            parser.setInput(issueFd, null)
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    // Tag names match case-insensitively; nextText leaves the parser on the brand
                    // end tag.
                    XmlPullParser.START_TAG -> if (parser.name.equals("brand", ignoreCase = true)) {
                        issueName = parser.nextText()
                    } else if (parser.name.equals("verticals", ignoreCase = true)) {
                        // Skips text and whitespace events until the first child element. Without
                        // a child element, the loop stops at END_DOCUMENT and null is returned.
                        do {
                            eventType = parser.next()
                        } while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT)
                        if (eventType == XmlPullParser.END_DOCUMENT) return vertical
                        vertical = parser.getAttributeValue(null, "link")
                        // Returning here ends the scan, so a brand element that comes after
                        // verticals is never read.
                        return vertical
                    }
                }
                eventType = parser.next()
            }
        } catch (e: XmlPullParserException) {
            // Any parse or read error sets the name to "Error!" and returns null, because vertical
            // is only assigned just before a return.
            issueName = "Error!"
        } catch (e: FileNotFoundException) {
            issueName = "Error!"
        } catch (e: IOException) {
            issueName = "Error!"
        }
        return vertical
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(issuePath)
        dest.writeString(issueName)
        dest.writeString(thumbNailPath)
        // Written as epoch milliseconds to match the readLong in readFromParcel.
        dest.writeLong(mUploadDate.toMillis(false))
    }

    override fun describeContents(): Int {
        return 0
    }
}
