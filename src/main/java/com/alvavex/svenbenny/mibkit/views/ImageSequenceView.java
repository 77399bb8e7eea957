/*
 * Shows an array of image URIs one at a time as a frame animation, decoding each frame
 * synchronously through ImageLoader into this ImageView. Autoplay runs as a Runnable that reposts
 * itself on the view's Handler. A touch listener lets the user drag through frames or tap to pause
 * and resume. Both paths step through getNext/getPrevious, which share mIndex and the loop counter
 * mNumOfLoops and decide whether to wrap, clamp or stop at the ends. An EventBus event can start
 * playback after a delay, and the attach/detach callbacks pause playback and resume it when the
 * view returns to a window.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;

import com.alvavex.svenbenny.mibkit.events.ImageSequenceDelayStartEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;

public class ImageSequenceView extends ImageView {

    /**
     * True while the autoplay Runnable is alive. stop() does not clear it; the Runnable clears it
     * itself on its first tick after mShouldRun goes false.
     */
    private boolean mIsRunning;
    /**
     * Requested playback state. stop() only clears this flag, and the Runnable checks it before
     * every frame.
     */
    private boolean mShouldRun;
    private Handler mHandler = new Handler();
    private String[] mFrames;
    /**
     * Index of the frame last chosen by getNext/getPrevious. It starts at -1 so the first autoplay
     * or forward swipe step lands on frame 0.
     */
    private int mIndex;
    private int mDelayMillis;
    /**
     * Soft reference to this same view; the autoplay Runnable exits when it returns null.
     */
    private SoftReference<ImageView> mSoftReferenceImageView;
    private boolean mStopAutoPlayAtEnds;
    private boolean mStopSwipeAtEnds;
    private boolean mSwipeEnabled;
    private boolean mTapEnabled;
    /**
     * Wraps completed so far, compared with mLoopCount - 1 to decide whether another wrap is
     * allowed.
     */
    private int mNumOfLoops;
    /**
     * Total passes to play when looping; 0 means wrap without limit.
     */
    private int mLoopCount;
    private DisplayImageOptions mDisplayImageOptions;
    private boolean mLoopEnabled;
    /**
     * Set on detach when playback was requested, so onAttachedToWindow can restart it.
     */
    private boolean mResumeOnAttach;
    /**
     * Drag distance in pixels that must accumulate before one frame step.
     */
    public static final int MIN_SWIPE_DISTANCE = 2;

    /**
     * Per-gesture state: accumulatedDragX sums x movement between steps, lastX is the previous
     * event's x, downTimeMillis dates the touch for tap detection, and wasRunning notes that a
     * drag interrupted autoplay.
     */
    public final class SwipeTouchListener implements OnTouchListener {
        public float accumulatedDragX = 0.0f;
        public float lastX;
        public long downTimeMillis;
        public boolean wasRunning = false;

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            final int action = MotionEventCompat.getActionMasked(event);
            switch (action) {

                case MotionEvent.ACTION_MOVE:
                    if (!mSwipeEnabled) {
                        break;
                    }
                    // A drag pauses autoplay; wasRunning lets ACTION_UP restart it after the
                    // finger lifts.
                    if (mIsRunning) {
                        wasRunning = true;
                    }
                    stop();


                    // Keeps a scrolling parent from taking over the gesture while frames are
                    // dragged; ACTION_UP releases this.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    //Get the change of x-coordinate
                    final float initialX = lastX;
                    final float deltaX = event.getX() - initialX;
                    lastX = event.getX();
                    //Accumulate the change so we don't have to swipe so far
                    accumulatedDragX += deltaX;
                    // Each MOVE event steps at most one frame. For example, moves of +1.5 and +1.0
                    // px add up to 2.5 > 2, so the second move shows the next frame and resets the
                    // sum; a leftward (negative) drag steps back instead.
                    if (Math.abs(accumulatedDragX) > MIN_SWIPE_DISTANCE) {
                        String nextFrame;
                        if (accumulatedDragX < 0) {
                            nextFrame = getPreviousSwipeFrame(ImageSequenceView.this);
                        } else {
                            nextFrame = getNextSwipeFrame(ImageSequenceView.this);
                        }
                        //for the next time
                        accumulatedDragX = 0;

                        mSoftReferenceImageView.get().setImageBitmap(ImageLoader.getInstance().loadImageSync(nextFrame, mDisplayImageOptions));
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    accumulatedDragX = 0;
                    getParent().requestDisallowInterceptTouchEvent(false);

                    // Acts on a touch shorter than 150 ms when taps are enabled, or on the release
                    // of any drag that paused autoplay.
                    if ((System.currentTimeMillis() - downTimeMillis < 150 && mTapEnabled) || wasRunning) {
                        if (mIsRunning && mTapEnabled == true) {
                            stop();
                        } else {
                            // When loops are used up or stopping at ends is set, the loop count is
                            // cleared, and mIndex is rewound to 0 if it sits on the last frame, so
                            // the restarted playback does not stop at once.
                            if (mStopAutoPlayAtEnds || (mNumOfLoops >= mLoopCount - 1)) {
                                resetNumOfLoops(ImageSequenceView.this);

                                if (getIndex(ImageSequenceView.this) == getFrames(ImageSequenceView.this).length - 1) {
                                    resetIndex(ImageSequenceView.this);
                                }
                            }
                            start();
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    downTimeMillis = System.currentTimeMillis();
                    lastX = event.getX();
                    wasRunning = false;
                    break;
                default:
            }
            // Always consuming the event keeps the MOVE and UP events of each gesture coming to
            // this listener.
            return true;
        }
    }


    /**
     * loopCount, loopEnabled and the two stop-at-ends flags feed the end rules of
     * getNext/getPrevious. Frame 0 is shown at once, and the view registers on the default
     * EventBus here.
     */
    public ImageSequenceView(String[] frames, int desiredFramesPerSecond, Context context, boolean stopAutoPlayAtEnds, boolean stopSwipeAtEnds, boolean swipeEnabled, int loopCount, boolean tapEnabled, boolean loopEnabled) {
        super(context);
        mFrames = frames;
        mIndex = -1;
        mSoftReferenceImageView = new SoftReference<ImageView>(ImageSequenceView.this);
        mShouldRun = false;
        mIsRunning = false;
        // Integer division: 30 fps gives 33 ms per frame, and 0 fps throws ArithmeticException.
        mDelayMillis = 1000 / desiredFramesPerSecond;
        mStopAutoPlayAtEnds = stopAutoPlayAtEnds;
        mStopSwipeAtEnds = stopSwipeAtEnds;
        mSwipeEnabled = swipeEnabled;
        mTapEnabled = tapEnabled;
        mLoopCount = loopCount;
        mLoopEnabled = loopEnabled;

        mNumOfLoops = 0;
        // Frames are cached in memory only and decoded without scaling.
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.NONE).build();


        setImageBitmap(ImageLoader.getInstance().loadImageSync(mFrames[0], mDisplayImageOptions));


        // Register event bus
        EventBus.getDefault().register(this);

        //Set swipe listener
        super.setOnTouchListener(new SwipeTouchListener());

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already registered, so this check avoids a second registration on the
        // first attach, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (mResumeOnAttach) {
            mResumeOnAttach = false;
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        // Remember whether playback was requested before stop() clears mShouldRun.
        mResumeOnAttach = mShouldRun;
        stop();
        super.onDetachedFromWindow();
    }

    private String getPrevious() {
        return getPrevious(false);
    }

    private String getNext() {
        return getNext(false);
    }


    /**
     * Advances mIndex and applies the end rules once it passes the last frame. It wraps to 0 and
     * counts a loop for a swipe unless mStopSwipeAtEnds is set, or for autoplay when looping is
     * enabled and mLoopCount is 0 or loops remain. Otherwise it clamps to the last frame or jumps
     * to 0, and stops playback. Example: with 3 frames and mLoopCount 2, it plays 0,1,2, wraps
     * with mNumOfLoops 1, plays 0,1,2, then stops.
     */
    private String getNext(boolean forSwipe) {
        //increase index
        mIndex++;

        //Check if out of bounds
        if (mIndex > mFrames.length - 1) {
            if (((forSwipe) && (!mStopSwipeAtEnds)) ||
                    ((mLoopCount == 0) && (!forSwipe) && mLoopEnabled) ||
                    ((mNumOfLoops < (mLoopCount - 1)) && (!forSwipe) && mLoopEnabled)) {
                //Jump to start and increase loop indicator
                mIndex = 0;
                mNumOfLoops++;
            } else {
                if ((forSwipe && mStopSwipeAtEnds) || mStopAutoPlayAtEnds) {
                    // Set index to last frame
                    mIndex = mFrames.length - 1;
                } else {
                    //Jump to first frame
                    mIndex = 0;
                }

                //Stop the animation
                stop();
            }
        }
        return mFrames[mIndex];
    }

    /**
     * Mirror of getNext(boolean) going backwards. Below 0 it wraps to the last frame under the
     * same conditions; otherwise it clamps to frame 0 or jumps to the last frame and stops.
     */
    private String getPrevious(boolean forSwipe) {
        //Decrease index
        mIndex--;

        //Check if out of bounds
        if (mIndex < 0) {
            if (((forSwipe) && (!mStopSwipeAtEnds))
                    || ((mLoopCount == 0) && !forSwipe && mLoopEnabled)
                    || ((mNumOfLoops < (mLoopCount - 1)) && (!forSwipe) && mLoopEnabled)) {

                //Jump to the end and increase loop indicator
                mIndex = mFrames.length - 1;
                mNumOfLoops++;
            } else {
                if ((forSwipe && mStopSwipeAtEnds) || mStopAutoPlayAtEnds) {
                    // Set index to first frame
                    mIndex = 0;
                } else {
                    //Jump to last frame
                    mIndex = mFrames.length - 1;
                }

                //Stop the animation
                stop();
            }
        }
        return mFrames[mIndex];
    }


    private String getNextForAutoplay() {
        return getNext();
    }


    //Event receiver
    public void onEventMainThread(ImageSequenceDelayStartEvent event) {
        // EventBus delivers this on the main thread. The block's autoplay delay is in seconds, so
        // 2 becomes 2000 ms.
        if (event.getImageSequenceBlock().isAutoplay()) {
            // Start after delay
            startDelayed(event.getImageSequenceBlock().getAutoplayDelay()*1000); // Convert delay to milliseconds

        }
    }



    /**
     * If the Runnable is still alive, setting the flag is enough for it to continue; otherwise a
     * new one is posted. Each tick reposts itself before decoding, so decode time is not added to
     * the interval. It advances only while the view is shown, so a hidden view keeps its frame.
     */
    public synchronized void start() {
        mShouldRun = true; //start Animation
        if (mIsRunning) return; //already running?

        mHandler.post(new Runnable() {
            @Override
            public final void run() {
                ImageView imageView = mSoftReferenceImageView.get();
                if (!mShouldRun || imageView == null) {
                    mIsRunning = false;
                    return;
                }

                mIsRunning = true;
                mHandler.postDelayed(this, mDelayMillis);

                if (imageView.isShown()) {
                    String image = nextAutoplayFrame(ImageSequenceView.this);
                    imageView.setImageBitmap(ImageLoader.getInstance().loadImageSync(image, mDisplayImageOptions));
                }
            }
        });
    }

    /**
     * A new Handler binds to the calling thread's Looper. A stop() made before the delay ends does
     * not cancel the pending start.
     */
    public void startDelayed(int delayMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                start();
            }
        }, delayMillis);
    }


    public synchronized void stop() {
        mShouldRun = false;
    }

    /**
     * Static accessors read or reset one view's playback state; the touch listener uses several of
     * them.
     */
    public static int getDelayMillis(ImageSequenceView imageSequenceView) {
        return imageSequenceView.mDelayMillis;
    }

    public static DisplayImageOptions getDisplayImageOptions(ImageSequenceView imageSequenceView) {
        return imageSequenceView.mDisplayImageOptions;
    }

    public static String[] getFrames(ImageSequenceView imageSequenceView) {
        return imageSequenceView.mFrames;
    }

    public static Handler getHandler(ImageSequenceView imageSequenceView) {
        return imageSequenceView.mHandler;
    }

    public static int getIndex(ImageSequenceView imageSequenceView) {
        return imageSequenceView.mIndex;
    }

    public static boolean isRunning(ImageSequenceView imageSequenceView) {
        return imageSequenceView.mIsRunning;
    }

    public static int getLoopCount(ImageSequenceView imageSequenceView) {
        return imageSequenceView.mLoopCount;
    }

    public static int getNumOfLoops(ImageSequenceView imageSequenceView) {
        return imageSequenceView.mNumOfLoops;
    }

    public static boolean isShouldRun(ImageSequenceView imageSequenceView) {
        return imageSequenceView.mShouldRun;
    }

    public static SoftReference getSoftReferenceImageView(ImageSequenceView imageSequenceView) {
        return imageSequenceView.mSoftReferenceImageView;
    }

    public static boolean isStopAutoPlayAtEnds(ImageSequenceView imageSequenceView) {
        return imageSequenceView.mStopAutoPlayAtEnds;
    }

    public static boolean isSwipeEnabled(ImageSequenceView imageSequenceView) {
        return imageSequenceView.mSwipeEnabled;
    }

    public static boolean isTapEnabled(ImageSequenceView imageSequenceView) {
        return imageSequenceView.mTapEnabled;
    }

    public static void resetIndex(ImageSequenceView imageSequenceView) {
        imageSequenceView.mIndex = 0;
    }

    public static void setRunning(ImageSequenceView imageSequenceView, boolean isRunning) {
        imageSequenceView.mIsRunning = isRunning;
    }

    public static void resetNumOfLoops(ImageSequenceView imageSequenceView) {
        imageSequenceView.mNumOfLoops = 0;
    }

    public static String getNextSwipeFrame(ImageSequenceView imageSequenceView) {
        return imageSequenceView.getNext(true);
    }

    public static String nextAutoplayFrame(ImageSequenceView imageSequenceView) {
        return imageSequenceView.getNextForAutoplay();
    }

    public static String getPreviousSwipeFrame(ImageSequenceView imageSequenceView) {
        return imageSequenceView.getPrevious(true);
    }
}
