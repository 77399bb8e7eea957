package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalDownloadedEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalSelectedEvent;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;

import de.greenrobot.event.EventBus;

/**
 * The pager of an issue's verticals. It posts a VerticalSelectedEvent for each vertical it
 * settles on, moves to the vertical a JumpEvent names, refreshes its pages when a vertical has
 * been downloaded, and can be kept from swiping (link navigation).
 */
public class IssueViewPager extends ViewPager {

    private MIBIssue mMIBIssue;
    private boolean mReadMibBackwards;
    /**
     * This starts true, so the pager swipes until setUserCanSwipe(false) is called.
     */
    private boolean mUserCanSwipe = true;

    public IssueViewPager(Context context) {
        this(context, null);
    }

    public IssueViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This is posted for every page change, including those made by setCurrentItem for
                // a jump, not only for swipes.
                EventBus.getDefault().post(new VerticalSelectedEvent(position));
            }
        });
    }

    /**
     * The issue whose vertical links jumps name; read backwards, its last vertical is page 0.
     */
    public void setMIBIssue(MIBIssue issue, boolean readMibBackwards) {
        mMIBIssue = issue;
        mReadMibBackwards = readMibBackwards;
    }

    public void setUserCanSwipe(boolean userCanSwipe) {
        mUserCanSwipe = userCanSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With swiping off, the pager neither takes touches from its pages nor drags itself, and
        // the pages still get every touch.
        return mUserCanSwipe && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUserCanSwipe && super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pager is registered only while attached. A detached pager gets no jump or download
        // events and is not held by the bus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * A jump with a path goes to the vertical whose link is the path's first segment (a leading
     * slash aside), and is dropped when the issue has none; without a path it goes to the position.
     */
    public void onEventMainThread(JumpEvent event) {
        if (event.mPath == null) {
            // The position becomes the page number as it is, without the backwards mapping used
            // for paths.
            setCurrentItem(event.mVerticalPosition);
            return;
        }
        if (mMIBIssue == null) {
            return;
        }
        // Example: both "/news/article" and "news" give the link "news".
        String link = event.mPath.startsWith("/") ? event.mPath.substring(1) : event.mPath;
        if (link.contains("/")) {
            link = link.substring(0, link.indexOf('/'));
        }
        for (int index = 0; index < mMIBIssue.getVerticalList().size(); index++) {
            if (mMIBIssue.getVerticalList().get(index).getLink().equals(link)) {
                // Read backwards, index i is page size - 1 - i. With 5 verticals, index 0 is page
                // 4 and index 2 stays page 2.
                setCurrentItem(mReadMibBackwards ? mMIBIssue.getVerticalList().size() - 1 - index : index);
                return;
            }
        }
    }

    /**
     * Loading pages give way to their verticals.
     */
    public void onEventMainThread(VerticalDownloadedEvent event) {
        if (getAdapter() != null) {
            // The adapter decides which pages change. This only makes the pager ask it again.
            getAdapter().notifyDataSetChanged();
        }
    }
}
