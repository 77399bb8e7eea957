package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;

/**
 * A panorama image of a block. Its viewer is joined with the views; until then there is none.
 */
public class PanoramaBlock extends AbstractBlockItem {

    public PanoramaBlock() {
    }

    private PanoramaBlock(Parcel in) {
        mUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<PanoramaBlock> CREATOR = new Creator<PanoramaBlock>() {
        public PanoramaBlock createFromParcel(Parcel in) {
            return new PanoramaBlock(in);
        }

        public PanoramaBlock[] newArray(int size) {
            return new PanoramaBlock[size];
        }
    };

    @Override
    public View getView(Context context) {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUri, flags);
    }
}
