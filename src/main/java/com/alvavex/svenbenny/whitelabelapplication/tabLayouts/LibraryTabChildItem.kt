/*
 * An immutable library entry of id, title, cover URL and type that can be written to and rebuilt
 * from an Android Parcel.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.os.Parcel
import android.os.Parcelable

class LibraryTabChildItem(mId: Long, mTitle: String?, mCoverUrl: String?, mType: Int) : Parcelable {
    val id: Long = mId
    val title: String? = mTitle
    val coverUrl: String? = mCoverUrl
    val type: Int = mType

    /**
     * Reads the fields in the exact order writeToParcel writes them: a long, two nullable strings,
     * then an int. Changing one order without the other corrupts every field after the change.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(coverUrl)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        // Zero means the contents hold no file descriptors.
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR when it rebuilds instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<LibraryTabChildItem> {
        override fun createFromParcel(parcel: Parcel): LibraryTabChildItem {
            return LibraryTabChildItem(parcel)
        }

        override fun newArray(size: Int): Array<LibraryTabChildItem?> {
            return arrayOfNulls(size)
        }
    }
}
