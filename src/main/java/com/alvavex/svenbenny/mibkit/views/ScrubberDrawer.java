/*
 * The gallery is looked up in onFinishInflate, so setMIBIssue, animateOpen and animateClose need
 * inflation to be done first. mOpened and the gallery's visibility change together in animateOpen
 * and animateClose. The EventBus handlers run only between attach and detach. A tapped thumbnail
 * posts a JumpEvent that carries only its position. The pager's selected page is copied back into
 * the gallery's selection by onPageSelected, which only happens once this drawer has been added as
 * a page change listener somewhere.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;

import androidx.viewpager.widget.ViewPager;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.ScrubberToggleListener;
import com.alvavex.svenbenny.mibkit.adapters.ScrubberAdapter;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.ScrubberEvent;
import com.alvavex.svenbenny.mibkit.events.SingleTapEvent;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;

import de.greenrobot.event.EventBus;

/**
 * The scrubber (R.layout.scrubber_view): a strip of the verticals' thumbnails that slides up over
 * the bottom of the issue. It opens, closes or toggles on a ScrubberEvent (a tap on a page toggles
 * it, as a tap on an empty issue does in MIBKit), follows the issue pager's page and jumps to the
 * vertical whose thumbnail is tapped. It starts closed.
 */
public class ScrubberDrawer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private Gallery mGallery;
    private boolean mOpened = false;

    public ScrubberDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGallery = findViewById(R.id.scrubber_gallery);
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The event has no path, so IssueViewPager goes straight to this position instead
                // of looking up a vertical by its link.
                JumpEvent jumpEvent = new JumpEvent();
                jumpEvent.mVerticalPosition = position;
                EventBus.getDefault().post(jumpEvent);
            }
        });
        // Hidden here to match mOpened, which starts false.
        mGallery.setVisibility(GONE);
    }

    public void setMIBIssue(MIBIssue issue, boolean readMibBackwards) {
        // Each call builds a new adapter, which replaces the old one.
        mGallery.setAdapter(new ScrubberAdapter(getResources(), issue, readMibBackwards));
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void animateOpen() {
        mOpened = true;
        mGallery.setVisibility(VISIBLE);
        mGallery.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
    }

    public void animateClose() {
        mOpened = false;
        mGallery.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
        mGallery.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void onEventMainThread(ScrubberEvent event) {
        // Actions are matched without regard to case. Open on an open drawer and close on a closed
        // one do nothing, and any other action, or a null one, is ignored.
        if ("open".equalsIgnoreCase(event.mAction) && !mOpened) {
            animateOpen();
        } else if ("close".equalsIgnoreCase(event.mAction) && mOpened) {
            animateClose();
        } else if ("toggle".equalsIgnoreCase(event.mAction)) {
            // Toggle always flips the state, whatever it is.
            if (mOpened) {
                animateClose();
            } else {
                animateOpen();
            }
        }
    }

    public void onEventMainThread(SingleTapEvent event) {
        // Passes the tap to ScrubberToggleListener with this drawer as the clicked view; what
        // follows is decided there.
        new ScrubberToggleListener().onClick(this);
    }

    /**
     * Only page selection matters to the drawer; scrolls and scroll state changes are ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The pager position is used as the gallery position unchanged; nothing here reverses it
        // for issues read backwards.
        mGallery.setSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
