/*
 * Parcelable pair of issue height and width. writeToParcel writes height then width, and the
 * private Parcel constructor reads them back in that order, so the two must change together.
 * Android rebuilds instances from a Parcel through CREATOR.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Utility Class that maintains a skeleton information about the issue size.
 *
 */
public class IssueSize implements Parcelable {
    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    public static final Parcelable.Creator<IssueSize> CREATOR = new Parcelable.Creator<IssueSize>() {
        @Override
        public IssueSize createFromParcel(Parcel in) {
            return new IssueSize(in);
        }

        @Override
        public IssueSize[] newArray(int size) {
            return new IssueSize[size];
        }
    };
    public int mIssueHeight = 0;
    public int mIssueWidth = 0;

    public IssueSize(int issueHeight, int issueWidth) {
        this.mIssueHeight = issueHeight;
        this.mIssueWidth = issueWidth;
    }

    private IssueSize(Parcel in) {
        readFromParcel(in);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeInt(mIssueHeight);
        out.writeInt(mIssueWidth);
    }

    /**
     * The order must match writeToParcel, height first; swapping either side would swap the two
     * fields on arrival.
     */
    private void readFromParcel(Parcel in) {
        mIssueHeight = in.readInt();
        mIssueWidth = in.readInt();
    }
}
