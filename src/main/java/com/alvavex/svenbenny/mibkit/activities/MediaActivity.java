/*
 * Plays one video from a URI passed in the launch extras and keeps its position and play state
 * across pause and restore. Either createBundle builds those extras: one from a MediaBlock plus
 * issue and vertical ids, one from a bare URI with "0" ids that turn analytics off. onCreate reads
 * the extras once to set looping, background, size, tap-to-close and what happens at completion.
 * onPause, onSaveInstanceState, onRestoreInstanceState and onResume share mWasPlaying so playback
 * can pick up again after the video was paused. When the background-video preference is on,
 * completion and destroy both send the stop-foreground action to VideoViewServiceHandler.
 */
package com.alvavex.svenbenny.mibkit.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import androidx.fragment.app.FragmentActivity;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.notificationVideoView.VideoViewServiceHandler;
import com.alvavex.svenbenny.mibkit.utils.ConfigPrefs;
import com.alvavex.svenbenny.mibkit.utils.MIBUtils;
import com.alvavex.svenbenny.mibkit.utils.VerticalActionHandler;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

public class MediaActivity extends FragmentActivity {

    public static final String MEDIATYPE = "mediatype";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String URI = "uri";
    public static final String HIDE_MEDIA_AT_END = "hide-media-at-end";
    public static final String REPEAT_AT_END = "repeat-media-at-end";
    public static final String IS_FULLSCREEN = "fullscreen";
    public static final String MEDIA_BLOCK_ID = "media_block_id";
    public static final String ISSUE_GUID = "issue_guid";
    public static final String VERTICAL_ID = "vertical_id";

    /**
     * Set in onPause from the view's playing state. onSaveInstanceState reads it after the video
     * may already be paused, and onResume clears it once it restarts playback.
     */
    private boolean mWasPlaying;
    private AlvaVexVideoView mVideoView;
    private GestureDetector mSingleTapDetector;

    /**
     * Copies the block's size, URI and flags into extras. IS_FULLSCREEN is true only when the
     * media type is 2, and onCreate then gives the view a black background.
     */
    public static Bundle createBundle(MediaBlock mediaBlock, String issueGuid, String verticalId) {
        Bundle bundle = new Bundle();
        bundle.putInt(HEIGHT, mediaBlock.getHeight());
        bundle.putInt(WIDTH, mediaBlock.getWidth());
        bundle.putString(URI, mediaBlock.getUri().toString());
        bundle.putInt(MEDIATYPE, mediaBlock.getMediaType());
        bundle.putBoolean(HIDE_MEDIA_AT_END, mediaBlock.isHideMediaAtEnd());
        bundle.putBoolean(REPEAT_AT_END, mediaBlock.isRepeatMediaAtEnd());
        bundle.putBoolean(IS_FULLSCREEN, mediaBlock.getMediaType() == 2);
        bundle.putString(MEDIA_BLOCK_ID, mediaBlock.getId());
        bundle.putString(ISSUE_GUID, issueGuid);
        bundle.putString(VERTICAL_ID, verticalId);
        return bundle;
    }

    /**
     * Builds fullscreen extras with zero size and no end-of-media behavior. The "0" issue and
     * vertical ids make the completion listener skip analytics.
     */
    public static Bundle createBundle(String uri) {
        Bundle bundle = new Bundle();
        bundle.putInt(HEIGHT, 0);
        bundle.putInt(WIDTH, 0);
        bundle.putString(URI, uri);
        bundle.putInt(MEDIATYPE, 2);
        bundle.putBoolean(HIDE_MEDIA_AT_END, false);
        bundle.putBoolean(REPEAT_AT_END, false);
        bundle.putBoolean(IS_FULLSCREEN, true);
        bundle.putString(MEDIA_BLOCK_ID, "0");
        bundle.putString(ISSUE_GUID, "0");
        bundle.putString(VERTICAL_ID, "0");
        return bundle;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so the root's own layout params are not applied until
        // setContentView attaches it. On a null result the activity stays empty.
        final ViewGroup group = (ViewGroup) inflater.inflate(R.layout.media_activity_fragment, null);
        if (group == null) {
            return;
        }
        setContentView(group);
        boolean startPlaying = true;
        setFinishOnTouchOutside(true);
        // Extras must be present; every value below is read from them without a null check.
        Bundle extras = getIntent().getExtras();
        int mediatype = extras.getInt(MEDIATYPE);
        int height = extras.getInt(HEIGHT);
        int width = extras.getInt(WIDTH);
        String videoUri = extras.getString(URI);
        boolean hideMediaAtEnd = extras.getBoolean(HIDE_MEDIA_AT_END);
        boolean repeatMediaAtEnd = extras.getBoolean(REPEAT_AT_END);

        boolean isFullScreen = extras.getBoolean(IS_FULLSCREEN);

        if (isFullScreen) {
            group.setBackgroundColor(Color.BLACK);
        }


        mVideoView = (AlvaVexVideoView) group.findViewById(R.id.mediaVideoView);
        mVideoView.setSource(Uri.parse(videoUri));

        MediaController mc = new MediaController(this);
        mVideoView.setMediaController(mc);

        // Looping follows the repeat flag.
        mVideoView.setLooping(repeatMediaAtEnd);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Analytics go out only when both ids differ from "0". Extras made by the URI-only
                // createBundle therefore never report.
                if (!extras.getString(MediaActivity.ISSUE_GUID).equals("0") && !extras.getString(MediaActivity.VERTICAL_ID).equals("0")) {
                    VerticalActionHandler.sendVideoAnalytics(extras.getString(MediaActivity.ISSUE_GUID), extras.getString(MediaActivity.VERTICAL_ID), extras.getString(MediaActivity.MEDIA_BLOCK_ID), 2);
                }
                // Finishing does not stop the rest of this method, so the background-video stop
                // below still runs.
                if (hideMediaAtEnd) {
                    finish();
                }
                if (ConfigPrefs.getInstance(getApplicationContext()).isPlayBackgroundVideoEnabled()) {
                    VideoViewServiceHandler.handle(getApplicationContext(), "stop_foreground_action");
                }
            }
        });

        // For media type 1 the view gets the pixel size from the extras, and taps outside it close
        // the activity.
        if (mediatype == 1) {
            ViewGroup.LayoutParams p = mVideoView.getLayoutParams();
            p.width = width;
            p.height = height;
            mVideoView.setLayoutParams(p);


            mSingleTapDetector = new GestureDetector(this, new SingleTapListener());
            group.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A non-null result lets the touch through (returns false). Any other touch is
                    // consumed here.
                    if (MIBUtils.checkTouchArea(group, event, AlvaVexVideoView.class, 0) != null) {
                        return false;
                    } else {
                        // GestureDetector returns the listener's onSingleTapUp result on the up
                        // event, so the activity finishes as soon as a tap is lifted, not after
                        // tap confirmation.
                        if (mSingleTapDetector.onTouchEvent(event)) {
                            finish();
                        }
                    }
                    return true;
                }
            });
        }
        // Restores the position saved by onSaveInstanceState. A saved paused state stops the
        // automatic start below.
        if (savedInstanceState != null) {

            int curPos = savedInstanceState.getInt("currentPosition", 0);
            mVideoView.seekTo(curPos);
            if (!savedInstanceState.getBoolean("isPlaying", false)) {
                if (curPos == 0) {
                    // paused at the very start: seek to 1 instead of 0
                    mVideoView.seekTo(1);
                }
                startPlaying = false;
            }
        }
        if (startPlaying) {
            mVideoView.start();
        }

    }

    /**
     * Leaves mWasPlaying unchanged when finishing or rotating. The video is paused only when
     * background playback is off, so with the preference on it keeps playing while hidden.
     */
    @Override
    public void onPause() {
        // If it's finishing or the change is caused by rotation, no need
        // to keep any information.
        if (!isFinishing() && !isChangingConfigurations()) {

            if (mVideoView != null) {

                mWasPlaying = mVideoView.isPlaying();
                if (mWasPlaying && !ConfigPrefs.getInstance(getApplicationContext()).isPlayBackgroundVideoEnabled()) {
                    mVideoView.pause();
                }
            } else {
                mWasPlaying = false;
            }

        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mVideoView != null) {
            outState.putInt("currentPosition", mVideoView.getCurrentPosition());
            // OR-ing with mWasPlaying keeps the state "playing" even if onPause has already paused
            // the view before this runs.
            outState.putBoolean("isPlaying", mVideoView.isPlaying() || mWasPlaying);
        }
    }

    /**
     * Runs after onCreate has already seeked and possibly started. A saved playing state seeks to
     * the saved position again and starts.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        int curPos = savedInstanceState.getInt("currentPosition");
        if (savedInstanceState.getBoolean("isPlaying")) {
            if (mVideoView != null) {
                mVideoView.seekTo(curPos);
                mVideoView.start();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts again only if onPause saw the video playing. Clearing the flag first means a
        // later pause and resume with no playback won't restart it.
        if (mVideoView != null && mWasPlaying) {
            mWasPlaying = false;
            mVideoView.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ConfigPrefs.getInstance(getApplicationContext()).isPlayBackgroundVideoEnabled()) {
            VideoViewServiceHandler.handle(getApplicationContext(), "stop_foreground_action");
        }
    }

    /**
     * Both callbacks return true, so the detector reports a single tap as handled. The touch
     * listener in onCreate relies on that to finish.
     */
    public final class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

}
