package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.utils.MIBUtils;

/**
 * The scrolling column of a vertical, laid over its deck. Touches on its empty, transparent parts
 * belong to the deck below (see VerticalView).
 */
public class TowerScrollView extends ScrollView {

    /**
     * How long the scroll position must stay put before scrolling counts as over.
     */
    private static final int SCROLL_SETTLE_MILLIS = 100;

    private boolean mScrolling = false;

    private final Runnable mScrollSettled = new Runnable() {
        @Override
        public void run() {
            // This runs only once SCROLL_SETTLE_MILLIS have passed with no further scroll change.
            mScrolling = false;
        }
    };

    public TowerScrollView(Context context) {
        this(context, null);
    }

    public TowerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when the touch hits no clickable area, no web page and no opaque pixel of an image of
     * the tower.
     */
    public boolean isTouchOnEmpty(MotionEvent event) {
        // Without content there is nothing to hit, so the touch belongs to the deck.
        if (getChildCount() == 0) {
            return true;
        }
        // A ScrollView holds a single child, and the checks search within it.
        ViewGroup content = (ViewGroup) getChildAt(0);
        if (MIBUtils.checkTouchArea(content, event, ClickableAreaBlock.ClickableAreaView.class, 0) != null) {
            return false;
        }
        if (MIBUtils.checkTouchArea(content, event, WebView.class, 0) != null) {
            return false;
        }
        ImageView image = (ImageView) MIBUtils.checkTouchArea(content, event, ImageView.class, 0);
        return image == null || !MIBUtils.touchOnOpaque(image, event);
    }

    /**
     * True while the tower moves, by drag or fling.
     */
    public boolean isScrolling() {
        return mScrolling;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Each scroll change restarts the timer, so mScrolling turns false only 100 ms after the
        // last change, for example once a fling has stopped.
        mScrolling = true;
        removeCallbacks(mScrollSettled);
        postDelayed(mScrollSettled, SCROLL_SETTLE_MILLIS);
    }
}
