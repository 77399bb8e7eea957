/*
 * Describes how a block's popup is presented. A parser fills the public fields and readers use the
 * getters. When parcelled, the two enums travel as ordinals, with -1 marking a missing transition,
 * followed by the strings and booleans in a fixed order that the Parcel constructor reads back
 * identically. By default the popup is inline, has no transition, is not centered, has no close
 * box and is not initially visible.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a block shows as a popup: inline in the page or in a modal dialog, with an optional
 * transition, and the radio group whose popups close when this one opens.
 */
public class PopupInfo implements Parcelable {

    public enum PopupType {
        INLINE, MODAL
    }

    public enum PopupTransitionType {
        FLIP, ZOOM
    }

    /**
     * Must not be null, because writeToParcel calls ordinal() on it.
     */
    public PopupType mPopupType = PopupType.INLINE;
    public PopupTransitionType mPopupTransitionType;
    public String mPath;
    public boolean mCentered;
    public boolean mCloseBoxEnabled;
    public boolean mInitiallyVisible;
    public String mRadioGroup;

    public PopupInfo() {
    }

    private PopupInfo(Parcel in) {
        // Depends on the constant order of PopupType; reordering INLINE and MODAL swaps the types
        // of stored parcels.
        mPopupType = PopupType.values()[in.readInt()];
        int transition = in.readInt();
        // Any negative value means no transition, matching the -1 that writeToParcel writes for
        // null.
        mPopupTransitionType = transition < 0 ? null : PopupTransitionType.values()[transition];
        mPath = in.readString();
        mCentered = in.readByte() != 0;
        mCloseBoxEnabled = in.readByte() != 0;
        mInitiallyVisible = in.readByte() != 0;
        mRadioGroup = in.readString();
    }

    public static final Creator<PopupInfo> CREATOR = new Creator<PopupInfo>() {
        public PopupInfo createFromParcel(Parcel in) {
            return new PopupInfo(in);
        }

        public PopupInfo[] newArray(int size) {
            return new PopupInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPopupType.ordinal());
        // ZOOM is sent as 1, FLIP as 0, and null as -1.
        dest.writeInt(mPopupTransitionType == null ? -1 : mPopupTransitionType.ordinal());
        dest.writeString(mPath);
        dest.writeByte((byte) (mCentered ? 1 : 0));
        dest.writeByte((byte) (mCloseBoxEnabled ? 1 : 0));
        dest.writeByte((byte) (mInitiallyVisible ? 1 : 0));
        dest.writeString(mRadioGroup);
    }

    public PopupType getPopupType() {
        return mPopupType;
    }

    /**
     * Null when the popup has no transition.
     */
    public PopupTransitionType getPopupTransitionType() {
        return mPopupTransitionType;
    }

    /**
     * The folder of the vertical the popup belongs to.
     */
    public String getPath() {
        return mPath;
    }

    public boolean isCentered() {
        return mCentered;
    }

    public boolean isCloseBoxEnabled() {
        return mCloseBoxEnabled;
    }

    public boolean isInitiallyVisible() {
        return mInitiallyVisible;
    }

    public String getRadioGroup() {
        return mRadioGroup;
    }
}
