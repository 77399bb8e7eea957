package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;

import com.alvavex.svenbenny.mibkit.utils.ViewIdGenerator;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

/**
 * A video or sound of a block. Media type 0 is a video in the page, 1 a video in MediaActivity,
 * 2 a video in an external player (or MediaActivity), 3 audio and 4 a sound effect. Media that
 * auto-starts (non-zero) plays when its popup opens. A video in the page (type 0) has a view, made
 * once under the view id: hidden until it plays, looping if it repeats at the end, hidden again at
 * the end if asked to.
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
    /**
     * Generated once in the public constructor and carried through the parcel. A block rebuilt
     * from a parcel keeps the same view id.
     */
    private final int mViewId;
    private AlvaVexVideoView mView;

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
        // Read last, matching writeToParcel. Being final, the id is set only here or in the public
        // constructor.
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
     * Null for the types that play elsewhere.
     */
    @Override
    public View getView(Context context) {
        // Every type other than 0 gets null on every call, so callers must check for it.
        if (mMediaType != 0) {
            return null;
        }
        if (mView == null) {
            // Final so the completion listener can hide this same view.
            final AlvaVexVideoView videoView = new AlvaVexVideoView(context);
            // Uses mViewId, so the view's id always equals getViewId().
            videoView.setId(mViewId);
            videoView.setSource(mUri);
            videoView.setLooping(mRepeatMediaAtEnd);
            // Starts hidden. Whatever starts playback must make it visible.
            videoView.setVisibility(View.GONE);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // mHideMediaAtEnd is read when playback completes, not when the view is made,
                    // so a later change to it still applies.
                    if (mHideMediaAtEnd) {
                        videoView.setVisibility(View.GONE);
                    }
                }
            });
            mView = videoView;
        }
        return mView;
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
