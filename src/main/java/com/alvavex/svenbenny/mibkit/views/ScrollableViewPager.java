package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The base of the pagers that sit inside scrolling content, slide shows and banners.
 */
public class ScrollableViewPager extends ViewPager {

    /**
     * Both constructors only pass through, so this pager behaves exactly as a ViewPager.
     */
    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
