/*
 * Carries an issue's settings and lists from IssueParser to the rest of the app and across
 * Parcels. Its fields are public and mutable so the parser can set them directly. The list getters
 * return the live lists, so changes made through them change the issue. Parcelling writes the
 * scalars first and then the four lists in a fixed order, which the private constructor reads back
 * in the same order; Overlay and VerticalListElement parcel themselves through their own CREATORs.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An issue as read from its issue.xml by IssueParser; the parser writes the public fields.
 */
public class MIBIssue implements Parcelable {

    /**
     * Parcelled by ordinal, so reordering or inserting constants changes how existing parcels
     * decode. IssueParser maps the navigation attribute with valueOf, so constant names must match
     * the attribute text exactly, including case.
     */
    public enum NavigationType {
        Default, Links, LinksNoChrome, LinksScrubber
    }

    /**
     * An overlay vertical, named by its id in the vertical list.
     */
    public static class Overlay implements Parcelable {
        /**
         * Either string may be null, since writeString and readString carry null.
         */
        private final String mId;
        private final String mLink;

        public Overlay(String id, String link) {
            mId = id;
            mLink = link;
        }

        private Overlay(Parcel in) {
            mId = in.readString();
            mLink = in.readString();
        }

        public static final Creator<Overlay> CREATOR = new Creator<Overlay>() {
            public Overlay createFromParcel(Parcel in) {
                return new Overlay(in);
            }

            public Overlay[] newArray(int size) {
                return new Overlay[size];
            }
        };

        public String getId() {
            return mId;
        }

        public String getLink() {
            return mLink;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mId);
            dest.writeString(mLink);
        }
    }

    /**
     * Folder of the unzipped issue: IssueParser reads issue.xml from it, and playlist src paths
     * are resolved against it.
     */
    public String mMIBPath;
    public String mIssueGUID;
    public int mIssueWidth;
    public int mIssueHeight;
    /**
     * Stays Default when the issue element has no navigation attribute.
     */
    public NavigationType mNavigationType = NavigationType.Default;
    public boolean mVerticalsCompact;
    public String mOrientation;
    public int mVersion;
    public String mDevice;
    public int mHotZoneMargin;
    public boolean mBookmarksEnabled;
    public boolean mDeckViewSlideIndicatorsDisabled;
    public boolean mIssueNavigationIndicatorsDisabled;
    /**
     * IssueParser adds one entry here and one height to mVerticalHeightList for each vertical
     * under verticals, so the same index refers to the same vertical in both lists.
     */
    public final ArrayList<VerticalListElement> mVerticalList = new ArrayList<>();
    public final ArrayList<Integer> mVerticalHeightList = new ArrayList<>();
    public final ArrayList<Overlay> mOverlay = new ArrayList<>();
    public final ArrayList<Uri> mPlaylistMedia = new ArrayList<>();

    public MIBIssue(String mibPath) {
        mMIBPath = mibPath;
    }

    private MIBIssue(Parcel in) {
        mMIBPath = in.readString();
        mIssueGUID = in.readString();
        mIssueWidth = in.readInt();
        mIssueHeight = in.readInt();
        // The int must be an ordinal written by writeToParcel; a value outside 0..3 has no
        // matching constant.
        mNavigationType = NavigationType.values()[in.readInt()];
        mVerticalsCompact = in.readByte() != 0;
        mOrientation = in.readString();
        mVersion = in.readInt();
        mDevice = in.readString();
        mHotZoneMargin = in.readInt();
        mBookmarksEnabled = in.readByte() != 0;
        mDeckViewSlideIndicatorsDisabled = in.readByte() != 0;
        mIssueNavigationIndicatorsDisabled = in.readByte() != 0;
        // The final lists start empty, so the typed reads fill them in the same order
        // writeToParcel wrote them.
        in.readTypedList(mVerticalList, VerticalListElement.CREATOR);
        // writeList stores boxed Integers, and the Integer class loader resolves them here.
        in.readList(mVerticalHeightList, Integer.class.getClassLoader());
        in.readTypedList(mOverlay, Overlay.CREATOR);
        in.readTypedList(mPlaylistMedia, Uri.CREATOR);
    }

    public static final Creator<MIBIssue> CREATOR = new Creator<MIBIssue>() {
        public MIBIssue createFromParcel(Parcel in) {
            return new MIBIssue(in);
        }

        public MIBIssue[] newArray(int size) {
            return new MIBIssue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMIBPath);
        dest.writeString(mIssueGUID);
        dest.writeInt(mIssueWidth);
        dest.writeInt(mIssueHeight);
        // Sends the constant's position, for example LinksNoChrome as 2.
        dest.writeInt(mNavigationType.ordinal());
        dest.writeByte((byte) (mVerticalsCompact ? 1 : 0));
        dest.writeString(mOrientation);
        dest.writeInt(mVersion);
        dest.writeString(mDevice);
        dest.writeInt(mHotZoneMargin);
        dest.writeByte((byte) (mBookmarksEnabled ? 1 : 0));
        dest.writeByte((byte) (mDeckViewSlideIndicatorsDisabled ? 1 : 0));
        dest.writeByte((byte) (mIssueNavigationIndicatorsDisabled ? 1 : 0));
        dest.writeTypedList(mVerticalList);
        dest.writeList(mVerticalHeightList);
        dest.writeTypedList(mOverlay);
        dest.writeTypedList(mPlaylistMedia);
    }

    public String getMIBPath() {
        return mMIBPath;
    }

    public String getIssueGUID() {
        return mIssueGUID;
    }

    public int getIssueWidth() {
        return mIssueWidth;
    }

    public int getIssueHeight() {
        return mIssueHeight;
    }

    public NavigationType getNavigationType() {
        return mNavigationType;
    }

    public boolean isVerticalsCompact() {
        return mVerticalsCompact;
    }

    public String getOrientation() {
        return mOrientation;
    }

    public int getVersion() {
        return mVersion;
    }

    public String getDevice() {
        return mDevice;
    }

    public int getHotZoneMargin() {
        return mHotZoneMargin;
    }

    public boolean isBookmarksEnabled() {
        return mBookmarksEnabled;
    }

    public boolean isDeckViewSlideIndicatorsDisabled() {
        return mDeckViewSlideIndicatorsDisabled;
    }

    public boolean isIssueNavigationIndicatorsDisabled() {
        return mIssueNavigationIndicatorsDisabled;
    }

    public List<VerticalListElement> getVerticalList() {
        // Returns the live list, not a copy.
        return mVerticalList;
    }

    public List<Integer> getVerticalHeightList() {
        return mVerticalHeightList;
    }

    public List<Overlay> getOverlay() {
        return mOverlay;
    }

    public List<Uri> getPlaylistMedia() {
        return mPlaylistMedia;
    }

    /**
     * The name of the vertical with this link, or null when no vertical of the list has it.
     */
    public String getVerticalNameFromLink(String link) {
        // Linear scan with a case-sensitive equals. With duplicate links, the first vertical in
        // list order wins.
        for (VerticalListElement element : mVerticalList) {
            if (element.getLink().equals(link)) {
                return element.getName();
            }
        }
        return null;
    }
}
