package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;

import com.alvavex.svenbenny.mibkit.utils.ViewIdGenerator;

/**
 * A video or sound of a block. Media type 0 is a video in the page, 1 a video in MediaActivity,
 * 2 a video in an external player (or MediaActivity), 3 audio and 4 a sound effect. Media that
 * auto-starts (non-zero) plays when its popup opens. The view id names the page's video view.
 */
public class MediaBlock extends AbstractBlockItem {
    public String mId;
    public int mMediaType;
    public int mAutoStart;
    public int mWidth;
    public int mHeight;
    public boolean mHideMediaAtEnd;
    public boolean mRepeatMediaAtEnd;
    public boolean mRestartOnToggle;
    public boolean mAddToPlayList;
    private final int mViewId;

    public MediaBlock() {
        mViewId = ViewIdGenerator.generateViewId();
    }

    private MediaBlock(Parcel in) {
        mUri = in.readParcelable(Uri.class.getClassLoader());
        mId = in.readString();
        mMediaType = in.readInt();
        mAutoStart = in.readInt();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mHideMediaAtEnd = in.readByte() != 0;
        mRepeatMediaAtEnd = in.readByte() != 0;
        mRestartOnToggle = in.readByte() != 0;
        mAddToPlayList = in.readByte() != 0;
        mViewId = in.readInt();
    }

    public static final Creator<MediaBlock> CREATOR = new Creator<MediaBlock>() {
        public MediaBlock createFromParcel(Parcel in) {
            return new MediaBlock(in);
        }

        public MediaBlock[] newArray(int size) {
            return new MediaBlock[size];
        }
    };

    /**
     * No view of its own here: the page's video view of type 0 is made by the renderer under the
     * view id, and the other types play elsewhere.
     */
    @Override
    public View getView(Context context) {
        return null;
    }

    public String getId() {
        return mId;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public int getAutoStart() {
        return mAutoStart;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isHideMediaAtEnd() {
        return mHideMediaAtEnd;
    }

    public boolean isRepeatMediaAtEnd() {
        return mRepeatMediaAtEnd;
    }

    public boolean isRestartOnToggle() {
        return mRestartOnToggle;
    }

    public boolean isAddToPlayList() {
        return mAddToPlayList;
    }

    public int getViewId() {
        return mViewId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUri, flags);
        dest.writeString(mId);
        dest.writeInt(mMediaType);
        dest.writeInt(mAutoStart);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeByte((byte) (mHideMediaAtEnd ? 1 : 0));
        dest.writeByte((byte) (mRepeatMediaAtEnd ? 1 : 0));
        dest.writeByte((byte) (mRestartOnToggle ? 1 : 0));
        dest.writeByte((byte) (mAddToPlayList ? 1 : 0));
        dest.writeInt(mViewId);
    }
}
