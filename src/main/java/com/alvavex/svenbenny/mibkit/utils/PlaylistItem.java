/*
 * Holds one playlist entry, made of a media Uri, a loop flag and its metadata, and lets it travel
 * through a Parcel. writeToParcel and the private Parcel constructor must handle the fields in the
 * same order (Uri, loop byte, metadata), since a Parcel carries no field names. equals and
 * hashCode both cover all three fields, so items compare by content.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PlaylistItem implements Parcelable {
  public MediaMetaData mMetaData;
  public Uri mUri;
  public boolean mLoop;

  public PlaylistItem() {
    mUri = null;
    mMetaData = null;
    mLoop = false;
  }

  public static final Parcelable.Creator<PlaylistItem> CREATOR =
          new Parcelable.Creator<PlaylistItem>() {
            @Override
            public PlaylistItem createFromParcel(Parcel in) { return new PlaylistItem(in); }

            @Override
            public PlaylistItem[] newArray(int size) {
              return new PlaylistItem[size];
            }
          };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Read from the parcel stream (objects are read in the same order they were written)
   *
   * @param in Parcel
   */
  private void readFromParcel(Parcel in) {
    mUri = (Uri) in.readValue(Uri.class.getClassLoader());
    // The loop flag travels as a byte, 1 for true and 0 for false, matching writeByte on the write
    // side.
    mLoop = in.readByte() > 0;
    mMetaData = in.readParcelable(MediaMetaData.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeValue(mUri);
    out.writeByte((byte) (mLoop ? 1 : 0));
    out.writeParcelable(mMetaData, flags);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PlaylistItem that = (PlaylistItem) o;

    if (mLoop != that.mLoop) return false;
    if (mMetaData != null ? !mMetaData.equals(that.mMetaData) : that.mMetaData != null) return false;
    return !(mUri != null ? !mUri.equals(that.mUri) : that.mUri != null);
  }

  @Override
  public int hashCode() {
    // Example: a null Uri, loop true and null metadata give (0*31+1)*31+0 = 31.
    int result = mUri != null ? mUri.hashCode() : 0;
    result = 31 * result + (mLoop ? 1 : 0);
    result = 31 * result + (mMetaData != null ? mMetaData.hashCode() : 0);
    return result;
  }

  private PlaylistItem(Parcel in) {
    readFromParcel(in);
  }
}
