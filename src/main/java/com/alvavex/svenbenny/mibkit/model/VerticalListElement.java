package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the vertical list: the vertical's folder link, its name and the id of its
 * overlay (null without one).
 */
public class VerticalListElement implements Parcelable {
    private final String mLink;
    private final String mName;
    private final String mOverlay;

    public VerticalListElement(String link, String name, String overlay) {
        mLink = link;
        mName = name;
        mOverlay = overlay;
    }

    private VerticalListElement(Parcel in) {
        mLink = in.readString();
        mName = in.readString();
        mOverlay = in.readString();
    }

    public static final Creator<VerticalListElement> CREATOR = new Creator<VerticalListElement>() {
        public VerticalListElement createFromParcel(Parcel in) {
            return new VerticalListElement(in);
        }

        public VerticalListElement[] newArray(int size) {
            return new VerticalListElement[size];
        }
    };

    public String getLink() {
        return mLink;
    }

    public String getName() {
        return mName;
    }

    public String getOverlay() {
        return mOverlay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLink);
        dest.writeString(mName);
        dest.writeString(mOverlay);
    }
}
