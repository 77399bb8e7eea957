/*
 * Shows playback controls for a media player: a play/pause button, optional rewind and
 * fast-forward buttons, optional next and previous buttons, a seek bar, and elapsed and total time
 * labels. When inflation finishes, initControllerView looks up each child view by id and wires its
 * listener. It then starts a self-reposting handler message that refreshes the bar and labels
 * about once per second of playback. Touching the seek bar sets mDragging, which pauses that loop
 * while drags seek the player; releasing restarts it. setMediaPlayer supplies the player that the
 * controls read from and drive.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.utils.AlvavexMediaPlayer;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * Playback controls bound to a AlvavexMediaPlayer. The seek bar runs from 0 to 1000, so progress
 * is thousandths of the duration.
 */
public class AlvavexMediaControllerView extends LinearLayout {
    /**
     * The handler keeps only a weak reference to this view, so queued progress messages do not
     * keep it reachable; it also reads mDragging directly to decide whether to repost.
     */
    private final ProgressHandler mHandler = new ProgressHandler(this);

    private AlvavexMediaPlayer mPlayer;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * This is the default play/pause action, which toggles the player; setPlayPauseButtonListener
     * can swap it for another listener or null.
     */
    private OnClickListener mPlayPauseListener = new OnClickListener() { // NOPMD
        @Override
        public void onClick(android.view.View arg0) {
            doPauseResume();
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // Stopping the periodic refresh keeps it from moving the thumb away from the user's
            // finger.
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) { // NOPMD
            long newposition;

            if (mPlayer != null) {
                // Casting to long before multiplying avoids int overflow; a duration of 240000 ms
                // at progress 250 gives 60000 ms.
                newposition = ((long) mPlayer.getDuration() * progress) / 1000L;

                // Only user drags seek the player; the setProgress calls made by the refresh also
                // reach this callback but just update the label.
                if (fromuser) {
                    mPlayer.seekTo((int) newposition);
                }
            }
            else {
                newposition = 0;
            }

            if (mCurrentTime != null) {
                mCurrentTime.setText(stringForTime((int) newposition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            // This resyncs the bar with the player's real position after the seek before the loop
            // is restarted.
            setProgress();
            updatePausePlay();

            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    private Button mPlayPauseButton;
    private Button mFfwdButton;
    private Button mNextButton;
    private Button mPrevButton;
    private Button mRewButton;
    private SeekBar mSeekBar;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private ViewGroup mCurrentMediaInfo;

    private View.OnClickListener mNextListener;
    private View.OnClickListener mPrevListener;

    /**
     * This is true between start and stop of a seek-bar touch; setProgress and the handler both
     * skip work while it is set.
     */
    private boolean mDragging;
    private boolean mShowSeekingButtons = false; // by default, don't have
                                                 // seeking (ffwd/rew) buttons
    private boolean mShowMediaInfo = false;
    /**
     * This records that setPrevNextListeners has run, so a later initControllerView does not hide
     * next/previous buttons that already have listeners.
     */
    private boolean mListenersSet;
    private static final int SHOW_PROGRESS = 1;

    public AlvavexMediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void installPlayListeners() {
        if (mPlayPauseButton != null) {
            mPlayPauseButton.setOnClickListener(mPlayPauseListener);

            // A null listener leaves the button visible but disabled.
            mPlayPauseButton.setEnabled(mPlayPauseListener != null);
        }
    }

    private void installPrevNextListeners() {
        if (mNextButton != null) {
            mNextButton.setOnClickListener(mNextListener);
            mNextButton.setEnabled(mNextListener != null);
        }

        if (mPrevButton != null) {
            mPrevButton.setOnClickListener(mPrevListener);
            mPrevButton.setEnabled(mPrevListener != null);
        }
    }

    /**
     * Returns the playback position in ms, which the handler uses to time its next tick; it
     * returns 0 and leaves the views unchanged when there is no player or while dragging.
     */
    private int setProgress() { // NOPMD
        if ((mPlayer == null) || mDragging) {
            return 0;
        }

        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();

        if (mSeekBar != null) {
            // A zero or unknown duration skips the bar update and avoids dividing by zero;
            // position 90000 of 360000 gives progress 250.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mSeekBar.setProgress((int) pos);
            }

            int percent = mPlayer.getBufferPercentage();
            // The buffer percentage runs 0 to 100 and is scaled to the 0 to 1000 bar, so 45%
            // becomes 450.
            mSeekBar.setSecondaryProgress(percent * 10);
        }

        if (mEndTime != null) {
            mEndTime.setText(stringForTime(duration));
        }

        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }

        return position;
    }

    /**
     * Formats milliseconds as H:MM:SS when there is at least one hour, otherwise MM:SS. For
     * example, 3725000 gives 1:02:05 and 65000 gives 01:05. It relies on the formatter that
     * initControllerView creates.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends to this shared builder, so clearing it first keeps earlier strings
        // out of the result.
        mFormatBuilder.setLength(0);

        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }

        return mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private void updatePausePlay() {
        if ((mPlayPauseButton == null) || (mPlayer == null)) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_pause);
        }
        else {
            mPlayPauseButton.setBackgroundResource(R.drawable.ic_media_play);
        }

        // The seek buttons are enabled only while they are shown and only when the player can seek
        // in that direction.
        if (mShowSeekingButtons) {
            if ((mFfwdButton == null) || (mRewButton == null)) {
                return;
            }

            mFfwdButton.setEnabled(mPlayer.canSeekForward());
            mRewButton.setEnabled(mPlayer.canSeekBackward());
        }
    }

    public void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        else {
            mPlayer.start();
        }

        updatePausePlay();
    }

    private OnClickListener mRewListener = new OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            // Rewind jumps back 5000 ms from the current position.
            int size = 5000; // shortcut
            int position = mPlayer.getCurrentPosition() - size;
            mPlayer.seekTo(position);
            // Refreshing now moves the bar at once instead of waiting for the next tick.
            setProgress();
        }
    };

    private OnClickListener mFfwdListener = new OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            // Fast-forward jumps ahead 15000 ms.
            int size = 15000; // shortcut
            int position = mPlayer.getCurrentPosition() + size;
            mPlayer.seekTo(position);
            setProgress();
        }
    };

    /**
     * Callers use this to resync the icon and bar after changing the player from outside the
     * controls.
     */
    public void forceUpdate() {
        updatePausePlay();
        setProgress();
    }

    /**
     * Each lookup tolerates a missing id, so a layout may leave out any control.
     */
    public void initControllerView() {
        mCurrentMediaInfo = (ViewGroup) findViewById(R.id.mediaController_CurrentItemInfo);
        if (mCurrentMediaInfo != null) {
            mCurrentMediaInfo.setVisibility(mShowMediaInfo ? View.VISIBLE : View.GONE);
        }

        mPlayPauseButton = (Button) findViewById(R.id.mediaController_playPause_button);
        if (mPlayPauseButton != null) {
            mPlayPauseButton.requestFocus();
            mPlayPauseButton.setOnClickListener(mPlayPauseListener);
        }

        mFfwdButton = (Button) findViewById(R.id.mediaController_fastForward_button);
        if (mFfwdButton != null) {
            mFfwdButton.setOnClickListener(mFfwdListener);
            mFfwdButton.setVisibility(mShowSeekingButtons ? View.VISIBLE : View.GONE);
            if (mPlayer != null) {
                mFfwdButton.setEnabled(mPlayer.canSeekForward());
            }
        }

        mRewButton = (Button) findViewById(R.id.mediaController_rewind_button);
        if (mRewButton != null) {
            mRewButton.setOnClickListener(mRewListener);
            mRewButton.setVisibility(mShowSeekingButtons ? View.VISIBLE : View.GONE);
            if (mPlayer != null) {
                mRewButton.setEnabled(mPlayer.canSeekBackward());
            }
        }

        // By default these are hidden. They will be enabled when setPrevNextListeners() is called
        mNextButton = (Button) findViewById(R.id.mediaController_next_button);
        if (mNextButton != null && !mListenersSet) {
            mNextButton.setVisibility(View.GONE);
        }
        mPrevButton = (Button) findViewById(R.id.mediaController_previous_button);
        if (mPrevButton != null && !mListenersSet) {
            mPrevButton.setVisibility(View.GONE);
        }

        mSeekBar = (SeekBar) findViewById(R.id.mediaController_seekBar);
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
            // A maximum of 1000 matches the thousandths scale used by setProgress and
            // onProgressChanged.
            mSeekBar.setMax(1000);
        }

        mEndTime = (TextView) findViewById(R.id.mediaController_totalTime);
        mCurrentTime = (TextView) findViewById(R.id.mediaController_elapsedTime);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // The first tick is posted only after the formatter exists, because setProgress formats
        // times through stringForTime.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        installPrevNextListeners();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initControllerView();
    }

    /**
     * The icon updates at once; the bar catches up on the next handler tick.
     */
    public void setMediaPlayer(AlvavexMediaPlayer player) {
        mPlayer = player;
        updatePausePlay();
    }

    public void setPlayPauseButtonListener(OnClickListener listener) {
        mPlayPauseListener = listener;

        installPlayListeners();
        if (mPlayPauseButton != null) {
            mPlayPauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Either listener may be null, which leaves that button visible but disabled.
     */
    public void setPrevNextListeners(OnClickListener next, OnClickListener prev) {
        mNextListener = next;
        mPrevListener = prev;
        mListenersSet = true;

        installPrevNextListeners();

        if (mNextButton != null) {
            mNextButton.setVisibility(View.VISIBLE);
        }
        if (mPrevButton != null) {
            mPrevButton.setVisibility(View.VISIBLE);
        }
    }

    public void setShowSeekingButtons(boolean visible) {
        // An unchanged value returns early, so the buttons are not touched again.
        if (mShowSeekingButtons == visible) {
            return;
        }

        mShowSeekingButtons = visible;

        if (mFfwdButton != null) {
            mFfwdButton.setVisibility(mShowSeekingButtons ? View.VISIBLE : View.GONE);
            if (mPlayer != null) {
                mFfwdButton.setEnabled(mPlayer.canSeekForward());
            }
        }

        if (mRewButton != null) {
            mRewButton.setVisibility(mShowSeekingButtons ? View.VISIBLE : View.GONE);
            if (mPlayer != null) {
                mRewButton.setEnabled(mPlayer.canSeekBackward());
            }
        }
    }

    public static final class ProgressHandler extends Handler {
        public WeakReference<AlvavexMediaControllerView> viewRef;

        public ProgressHandler(AlvavexMediaControllerView view) {
            viewRef = new WeakReference<AlvavexMediaControllerView>(view);
        }

        @Override
        public final void handleMessage(Message msg) {
            AlvavexMediaControllerView view = viewRef.get();
            // Once the view has been collected, nothing is reposted, so the loop ends.
            if (view == null) {
                return;
            }

            int pos;
            switch (msg.what) {
                case SHOW_PROGRESS:
                    pos = view.setProgress();

                    if (!view.mDragging) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // The delay lines the next tick up with the next whole second of playback:
                        // at position 2300 it waits 700 ms. While dragging nothing is posted, and
                        // onStopTrackingTouch restarts the loop.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }
}
