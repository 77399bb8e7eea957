package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.views.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A panorama image of a block: it fills the block's height and is dragged sideways (and pinched)
 * in a TouchImageView, made once. The large image is let go while the reader is paused and loaded
 * again on resume.
 */
public class PanoramaBlock extends AbstractBlockItem {
    private TouchImageView mView;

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
    public TouchImageView getView(Context context) {
        // mUri must be non-null before the first call, since its toString() is used.
        if (mView == null) {
            mView = new TouchImageView(context);
            mView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(mUri.toString(), mView);
        }
        return mView;
    }

    public void onPause() {
        if (mView != null) {
            // The pending load is cancelled first, so a late result cannot set the image again
            // after it has been cleared.
            ImageLoader.getInstance().cancelDisplayTask(mView);
            // The null drawable is the mark onResume checks before reloading.
            mView.setImageDrawable(null);
        }
    }

    public void onResume() {
        // Reloads only when onPause cleared the image, so a resume without a pause does not load
        // it twice.
        if (mView != null && mView.getDrawable() == null) {
            ImageLoader.getInstance().displayImage(mUri.toString(), mView);
        }
    }

    public void onDestroy() {
        // After this, the next getView makes a new view and loads the image again.
        onPause();
        mView = null;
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
