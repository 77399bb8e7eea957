package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;

/**
 * A page of a PDF file shown in a block; page numbers start at 1 (0 also means the first page).
 * Its view, rendered by PdfAsyncImageLoader, is joined with the views; until then there is none.
 */
public class PdfBlock extends AbstractBlockItem {
    public int mPageNumber;

    public PdfBlock() {
    }

    private PdfBlock(Parcel in) {
        mUri = in.readParcelable(Uri.class.getClassLoader());
        mPageNumber = in.readInt();
    }

    public static final Creator<PdfBlock> CREATOR = new Creator<PdfBlock>() {
        public PdfBlock createFromParcel(Parcel in) {
            return new PdfBlock(in);
        }

        public PdfBlock[] newArray(int size) {
            return new PdfBlock[size];
        }
    };

    @Override
    public View getView(Context context) {
        return null;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUri, flags);
        dest.writeInt(mPageNumber);
    }
}
