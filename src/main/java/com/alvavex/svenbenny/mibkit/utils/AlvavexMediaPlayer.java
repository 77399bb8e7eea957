package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController;

import java.io.IOException;

/**
 * One media file at a time on an Android MediaPlayer of the given audio stream type; the player is
 * made and prepared by initialize. Subclasses hear the end of playback through onCompletion().
 */
public class AlvavexMediaPlayer implements MediaController.MediaPlayerControl, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener {

    private static final String LOG_TAG = AlvavexMediaPlayer.class.getSimpleName();

    /**
     * The media playing now, null before initialize.
     */
    public Uri mUri;
    /**
     * Free for the owner, e.g. to tell which issue the player serves.
     */
    public int id;

    private final Context mContext;
    private final int mStreamType;
    private MediaPlayer mMediaPlayer;
    private boolean mInitialized;
    private int mBufferPercentage;

    public AlvavexMediaPlayer(Context context, int streamType) {
        // Keeps the application context, so the player never holds on to an activity.
        mContext = context.getApplicationContext();
        mStreamType = streamType;
    }

    public Uri getUri() {
        return mUri;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public boolean initialize(Uri uri) {
        return initialize(uri, false, false);
    }

    public boolean initialize(Uri uri, boolean loop, boolean play) {
        return initialize(uri, loop, play, true);
    }

    /**
     * Prepares the player for uri, looping or not, and starts it if play is set. Without restart,
     * a player already prepared for the same uri is kept where it is. Returns false when the media
     * can't be opened.
     */
    public boolean initialize(Uri uri, boolean loop, boolean play, boolean restart) {
        // Reuse needs all three: no restart, a prepared player, and the same uri. Then the
        // position is kept and only looping and play are applied.
        if (!restart && mInitialized && uri.equals(mUri)) {
            mMediaPlayer.setLooping(loop);
            if (play) {
                start();
            }
            return true;
        }
        // Releases any earlier player first, so two native players never live at once. It also
        // clears mInitialized, so a failure below leaves this object unprepared while mUri still
        // names the old media.
        destroy();
        mMediaPlayer = new MediaPlayer();
        // The stream type must be set before prepare to take effect.
        mMediaPlayer.setAudioStreamType(mStreamType);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        try {
            mMediaPlayer.setDataSource(mContext, uri);
            mMediaPlayer.setLooping(loop);
            // prepare blocks the calling thread until the media is ready, network sources
            // included.
            mMediaPlayer.prepare();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            LogUtils.e(LOG_TAG, "Unable to open " + uri, e);
            destroy();
            return false;
        }
        // Set only after a successful prepare; every control method checks mInitialized, so none
        // of them reaches an unprepared player.
        mUri = uri;
        mInitialized = true;
        if (play) {
            start();
        }
        return true;
    }

    @Override
    public void start() {
        if (mInitialized) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        // MediaPlayer.pause is called only while playing.
        if (mInitialized && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Stops playback and rewinds, so that start plays from the beginning.
     */
    public void stop() {
        if (mInitialized) {
            pause();
            // The player stays prepared; it is only rewound.
            mMediaPlayer.seekTo(0);
        }
    }

    @Override
    public void seekTo(int position) {
        if (mInitialized) {
            mMediaPlayer.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        return mInitialized && mMediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // 0 before initialize, so a MediaController shows an empty bar.
        return mInitialized ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mInitialized ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    @Override
    public boolean canPause() {
        return mInitialized;
    }

    @Override
    public boolean canSeekBackward() {
        return mInitialized;
    }

    @Override
    public boolean canSeekForward() {
        return mInitialized;
    }

    @Override
    public int getAudioSessionId() {
        // Checks for a player rather than for mInitialized; 0 when none exists.
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    /**
     * Releases the player; initialize makes a new one.
     */
    public void destroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mInitialized = false;
        // A new player starts from 0 % buffered, not from the old player's value.
        mBufferPercentage = 0;
    }

    /**
     * Playback has reached the end (and does not loop).
     */
    public void onCompletion() {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // MediaPlayer reports completion only when not looping, so the hook never fires for a
        // looping player.
        onCompletion();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // percent runs from 0 to 100.
        mBufferPercentage = percent;
    }
}
