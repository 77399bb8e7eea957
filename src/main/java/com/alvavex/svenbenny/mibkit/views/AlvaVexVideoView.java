package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

/**
 * The video player of the reader: a VideoView that plays one source and can loop it.
 */
public class AlvaVexVideoView extends VideoView implements MediaPlayer.OnPreparedListener {

    /**
     * Whatever lays out a video view hands it out through this.
     */
    public interface VideoLayoutHolder {
        AlvaVexVideoView getVideoView();
    }

    private boolean mLooping;

    public AlvaVexVideoView(Context context) {
        this(context, null);
    }

    public AlvaVexVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own prepared listener. A later setOnPreparedListener call replaces it,
        // and then the looping flag is no longer applied.
        setOnPreparedListener(this);
    }

    public void setSource(Uri uri) {
        setVideoURI(uri);
    }

    /**
     * Takes effect when the video is prepared.
     */
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // This runs on every prepare, so a new source picks up whatever looping flag is set at
        // that moment.
        mediaPlayer.setLooping(mLooping);
    }

    /**
     * The view whose layout params place the video: the video view itself while it is attached,
     * null once it is gone.
     */
    public View getVideoLayout() {
        return isAttachedToWindow() ? this : null;
    }
}
