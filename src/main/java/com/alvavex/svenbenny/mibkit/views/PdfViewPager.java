/*
 * A ViewPager that jumps to a page when a JumpEvent is posted on the EventBus. It subscribes only
 * while attached to a window, so jumps posted while detached are not applied.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.alvavex.svenbenny.mibkit.events.JumpEvent;

import de.greenrobot.event.EventBus;

public class PdfViewPager extends ViewPager {

    public PdfViewPager(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow () {
        EventBus.getDefault().register(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow () {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public PdfViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The MainThread handler variant runs on the main thread, where setCurrentItem may change the
     * views.
     */
    public void onEventMainThread(JumpEvent event) {
        setCurrentItem(event.mVerticalPosition);
    }
}
