package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.widget.ImageView;

/**
 * An image file of a block. The view is an empty ImageView, made once; whoever shows it loads the
 * image from the uri.
 */
public class ImageBlock extends AbstractBlockItem {
    private ImageView mView;

    public ImageBlock() {
    }

    /**
     * Reads only the uri, the one field writeToParcel writes. The view is not parcelled, so a copy
     * made from a parcel builds a new one on demand.
     */
    private ImageBlock(Parcel in) {
        mUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<ImageBlock> CREATOR = new Creator<ImageBlock>() {
        public ImageBlock createFromParcel(Parcel in) {
            return new ImageBlock(in);
        }

        public ImageBlock[] newArray(int size) {
            return new ImageBlock[size];
        }
    };

    @Override
    public ImageView getView(Context context) {
        // The same ImageView comes back on every call, so it keeps the context of the first call.
        if (mView == null) {
            mView = new ImageView(context);
        }
        return mView;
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
