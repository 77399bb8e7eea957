/*
 * Holds the settings of an image sequence and builds its ImageSequenceView on the first getView
 * call. The view receives the field values at that moment, and the frame list is copied into a new
 * array, so later changes to the fields or to mFrames do not reach a view that already exists.
 * writeToParcel and the Parcel constructor must keep the same field order, with booleans sent as
 * one byte each. The view is never parcelled, so a restored block builds a new one.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.os.Parcel;

import com.alvavex.svenbenny.mibkit.views.ImageSequenceView;

import java.util.ArrayList;

/**
 * Frames (image uris) played at a frame rate by an ImageSequenceView, made once. An auto-playing
 * sequence starts after its delay in seconds; a loop count of 0 loops without end.
 */
public class ImageSequenceBlock extends AbstractBlockItem {
    /**
     * Final and filled in place: readStringList and any parser add to this list rather than
     * replacing it.
     */
    public final ArrayList<String> mFrames = new ArrayList<>();
    public int mFramesPerSecond;
    public boolean mAutoplay;
    public int mAutoplayDelay;
    public boolean mLoopEnabled;
    public int mLoopCount;
    public boolean mSwipeEnabled;
    public boolean mTapEnabled;
    public boolean mStopAutoPlayAtEnds;
    public boolean mStopSwipeAtEnds;
    private ImageSequenceView mView;

    public ImageSequenceBlock() {
    }

    private ImageSequenceBlock(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; adding or moving a field on
        // one side only shifts every later read.
        in.readStringList(mFrames);
        mFramesPerSecond = in.readInt();
        // Any non-zero byte reads as true, and writeToParcel writes only 1 or 0.
        mAutoplay = in.readByte() != 0;
        mAutoplayDelay = in.readInt();
        mLoopEnabled = in.readByte() != 0;
        mLoopCount = in.readInt();
        mSwipeEnabled = in.readByte() != 0;
        mTapEnabled = in.readByte() != 0;
        mStopAutoPlayAtEnds = in.readByte() != 0;
        mStopSwipeAtEnds = in.readByte() != 0;
    }

    public static final Creator<ImageSequenceBlock> CREATOR = new Creator<ImageSequenceBlock>() {
        public ImageSequenceBlock createFromParcel(Parcel in) {
            return new ImageSequenceBlock(in);
        }

        public ImageSequenceBlock[] newArray(int size) {
            return new ImageSequenceBlock[size];
        }
    };

    @Override
    public ImageSequenceView getView(Context context) {
        if (mView == null) {
            // Built once, with the context of the first call; later calls return this view
            // whatever context they pass. The arguments follow the view constructor's order, not
            // the field order, so edits must match that signature.
            mView = new ImageSequenceView(mFrames.toArray(new String[0]), mFramesPerSecond, context,
                    mStopAutoPlayAtEnds, mStopSwipeAtEnds, mSwipeEnabled, mLoopCount, mTapEnabled, mLoopEnabled);
        }
        return mView;
    }

    /**
     * mAutoplay and mAutoplayDelay are not passed to the view, so callers read them here to decide
     * when to start it.
     */
    public boolean isAutoplay() {
        return mAutoplay;
    }

    public int getAutoplayDelay() {
        return mAutoplayDelay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mFrames);
        dest.writeInt(mFramesPerSecond);
        dest.writeByte((byte) (mAutoplay ? 1 : 0));
        dest.writeInt(mAutoplayDelay);
        dest.writeByte((byte) (mLoopEnabled ? 1 : 0));
        dest.writeInt(mLoopCount);
        dest.writeByte((byte) (mSwipeEnabled ? 1 : 0));
        dest.writeByte((byte) (mTapEnabled ? 1 : 0));
        dest.writeByte((byte) (mStopAutoPlayAtEnds ? 1 : 0));
        dest.writeByte((byte) (mStopSwipeAtEnds ? 1 : 0));
    }
}
