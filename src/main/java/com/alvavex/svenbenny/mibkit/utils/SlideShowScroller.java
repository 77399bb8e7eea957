/*
 * Makes every scroll take one settable duration, so a pager driven by this scroller moves at that
 * pace whatever duration it asks for.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller whose scrolls all take the set duration, for a slide show's automatic page moves.
 */
public class SlideShowScroller extends Scroller {
    /**
     * In milliseconds.
     */
    private int mScrollDuration = 250;

    public SlideShowScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Takes effect from the next startScroll.
     */
    public void setScrollDuration(int duration) {
        mScrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in is ignored in favour of mScrollDuration.
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }
}
