/*
 * Turns a scrollable ViewPager into a slideshow that can advance itself on a timer and can lock
 * out user swipes. A Handler posts one Runnable that moves one page forward; whenever a page
 * settles or is selected, the pending run is removed and posted again after the interval.
 * Reflection swaps ViewPager's private scroller between the stock one and a SlideShowScroller:
 * autoplay installs the latter, and a touch-down while swiping is allowed restores the former.
 * Taps are detected even when swiping is off and are published as a SingleTapEvent on the default
 * EventBus.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.alvavex.svenbenny.mibkit.adapters.SlideShowAdapter;
import com.alvavex.svenbenny.mibkit.events.SingleTapEvent;
import com.alvavex.svenbenny.mibkit.utils.LogUtils;
import com.alvavex.svenbenny.mibkit.utils.SlideShowScroller;
import com.viewpagerindicator.PageIndicator;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

public class SlideShowViewPager extends ScrollableViewPager {

    private static String LOG_TAG = SlideShowViewPager.class.getSimpleName();
    /**
     * setAutoPlayInterval clamps smaller values up to this, so 10 becomes 50.
     */
    private static int MIN_AUTOPLAY_INTERVAL = 50;  // Minimum 50 ms between runnable processes
    private GestureDetector mGestureDetector;

    // Auto Play
    private Handler mHandler = new Handler();
    private Runnable mAutoPlayRunner = new Runnable() {
        @Override
        public void run() {
            // At Integer.MAX_VALUE the +1 would overflow, so the index is first wrapped into the
            // adapter's real count: with 5 real pages, 2147483647 % 5 = 2, and the pager goes to
            // item 3.
            int nextPage = getCurrentItem();
            if(nextPage == Integer.MAX_VALUE) {
                int realCount = ((SlideShowAdapter)getAdapter()).getRealCount();
                nextPage %= realCount;
            }
            // Autoplay moves use the slideshow scroller so that setAutoScrollDuration sets their
            // speed; the check skips the reflective write when it is already installed.
            if(mCurrentScroller != mAutoPlayScroller) {
                setScroller(mAutoPlayScroller);
          }
            setCurrentItem(nextPage + 1, mUseSmoothScroll);
        }
    };
    private boolean mAutoPlay = false;
    private boolean mUserCanScroll = false;
    private int mAutoPlayInterval;
    private PageIndicator mPageIndicator = null;
    private ViewPager.OnPageChangeListener mOnPageChangeListener = null;

    // Scroller with autoplay duration
    private SlideShowScroller mAutoPlayScroller;
    private Scroller mDefaultScroller;
    private Scroller mCurrentScroller;

    private Field mParentScrollerField;
    private boolean mUseSmoothScroll;


    public SlideShowViewPager(Context context) {
        this(context, null);
    }

    public SlideShowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUseSmoothScroll = true;
        mAutoPlayInterval = MIN_AUTOPLAY_INTERVAL;
        mGestureDetector = new GestureDetector(context, new PagerGestureListener());
        // Getting scroller
        try {
            // Reading ViewPager's private fields lets the autoplay scroller share the stock
            // interpolator and keeps the stock scroller for restoring later; on failure the
            // exception is only printed.
            mParentScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mParentScrollerField.setAccessible(true);
            Field sInterprolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            sInterprolatorField.setAccessible(true);

            // Setup scroller
            Interpolator interpolator = (Interpolator) sInterprolatorField.get(null);
            mAutoPlayScroller = new SlideShowScroller(getContext(), interpolator);
            mDefaultScroller = (Scroller) mParentScrollerField.get(this);
            mCurrentScroller = mDefaultScroller;
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
      } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(NoSuchFieldException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // With user scrolling off, this and the two overrides below report no scroll and no
        // interception, so swipes do not move pages while setCurrentItem still does.
        if(!mUserCanScroll) return false;
        return super.canScroll(v, checkV, dx, x, y);
    }


    @Override
    public boolean canScrollHorizontally(int direction) {
        if(!mUserCanScroll) return false;
        return super.canScrollHorizontally(direction);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(!mUserCanScroll) return false;
        return super.onInterceptTouchEvent(event);
    }


    @Override
    public void onPageScrolled(int i, float v, int i2) {
        super.onPageScrolled(i, v, i2);

        // Update Auto Play
        if(mAutoPlay && v == 0.0f) {
            mHandler.removeCallbacks(mAutoPlayRunner);
            mHandler.postDelayed(mAutoPlayRunner, mAutoPlayInterval);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees each event first so taps register when swiping is locked; returning
        // true keeps the gesture coming, since a view that rejects the down gets no more of it.
        mGestureDetector.onTouchEvent(ev);
        if(!mUserCanScroll) return true;
        return super.onTouchEvent(ev);
    }


    /**
     * mCurrentScroller changes only if the reflective write succeeds.
     */
    private void setScroller(Scroller scroller) {
        try {
            mParentScrollerField.set(this, scroller);
            mCurrentScroller = scroller;
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }


    // Set the delay between auto play page changes
    public void setAutoPlayInterval(int millis) {
        mAutoPlayInterval = Math.max(millis, MIN_AUTOPLAY_INTERVAL);
    }


    // Set the moving duration of scrolling
    public void setAutoScrollDuration(int duration) {
        mAutoPlayScroller.setScrollDuration(duration);
    }


    /**
     * Attaches the listener setUserCanScroll last built, which is null if it has not been called
     * yet.
     */
    public void setPageIndicator(PageIndicator pageIndicator) {
        mPageIndicator = pageIndicator;
        if(mPageIndicator != null) {
            mPageIndicator.setOnPageChangeListener(mOnPageChangeListener);
        }
    }


    public void setUserCanScroll(boolean userCanScroll) {
        mUserCanScroll = userCanScroll;
        // Each call builds a fresh listener that reposts the autoplay run on page selection,
        // registered on the indicator when one is set, otherwise on the pager itself.
        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {}
            @Override
            public void onPageScrollStateChanged(int i) {}
            @Override
            public void onPageSelected(int i) {
                if(mAutoPlay) {
                    mHandler.removeCallbacks(mAutoPlayRunner);
                    mHandler.postDelayed(mAutoPlayRunner, mAutoPlayInterval);
                }
            }
        };

        if(mPageIndicator != null) {
            mPageIndicator.setOnPageChangeListener(mOnPageChangeListener);
        } else {
            setOnPageChangeListener(mOnPageChangeListener);
        }
    }


    public void setSmoothScroll(boolean useSmoothScroll) {
        mUseSmoothScroll = useSmoothScroll;
    }


    public void startAutoPlay() {
        // Should only be called once, then autoplay will be maintained by page change callback
        if(mAutoPlay) {
            // Nothing is scheduled unless setAutoPlay(true) came first.
            mHandler.postDelayed(mAutoPlayRunner, mAutoPlayInterval);
        }
    }


    public void stopAutoPlay() {
        mHandler.removeCallbacks(mAutoPlayRunner);
    }


    public final class PagerGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Only when the user may swipe: the stock scroller returns for the finger-driven move
            // and the pending advance is cancelled until the next page settles.
            if(mAutoPlay && mUserCanScroll) {
                if(mCurrentScroller == mAutoPlayScroller) {
                    setScroller(mDefaultScroller);
                }
                mHandler.removeCallbacks(mAutoPlayRunner);
            }

            return false;
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LogUtils.d(LOG_TAG, "SingleTap detected!");

            if(mAutoPlay) {
                mHandler.removeCallbacks(mAutoPlayRunner);
                // Running the advance now makes a tap skip straight to the next page.
                mAutoPlayRunner.run();
            }

            EventBus.getDefault().post(new SingleTapEvent());

            return true;
        }

    }

}
