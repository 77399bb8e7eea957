/*
 * Draws one bottom-aligned bar per entry of the heights list, scaled so that the largest entry
 * fills the padded height, with the current page's bar in the fill paint. setViewPager takes the
 * pager's single page change listener slot and reads its current item. From then on onPageSelected
 * moves the filled bar and redraws, and all three pager callbacks are passed on to the listener
 * given to setOnPageChangeListener, if any.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alvavex.svenbenny.mibkit.R;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of rectangles, one per page of the issue pager, each as high (against the highest) as its
 * vertical is long; the current page's rectangle is filled. It takes the pager's page change
 * listener slot and passes every change on to its own listener.
 */
public class RectPageIndicator extends View implements PageIndicator {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Space between neighbouring bars, in pixels as getDimension returns it; it is taken count - 1
     * times from the width before the width is split among the bars.
     */
    private final float mGap;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private List<Integer> mRectHeights = new ArrayList<>();
    private int mCurrentPage;

    public RectPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(getResources().getColor(R.color.default_rectIndicator_pageColor));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(getResources().getColor(R.color.default_rectIndicator_fillColor));
        mGap = getResources().getDimension(R.dimen.default_rectIndicator_gap);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // This replaces whatever listener the pager held in this slot, so other code that wants
        // page changes has to register through this indicator's setOnPageChangeListener.
        mViewPager.setOnPageChangeListener(this);
        // The page already shown gets no selection callback, so it is read here to fill the right
        // bar on the first draw.
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    /**
     * The lengths of the pages' verticals, in page order.
     */
    public void setRectHeights(List<Integer> rectHeights) {
        mRectHeights = rectHeights;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mRectHeights.size();
        // With no heights nothing is drawn, which also keeps the width division below from
        // dividing by zero.
        if (count == 0) {
            return;
        }
        int highest = 0;
        for (int height : mRectHeights) {
            highest = Math.max(highest, height);
        }
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: width 300, no padding, gap 10 and three pages give (300 - 20) / 3, so each bar
        // is about 93.3 wide.
        float width = (getWidth() - getPaddingLeft() - getPaddingRight() - mGap * (count - 1)) / count;
        for (int index = 0; index < count; index++) {
            // Example: heights 2, 4 and 1 with 40 px available give bars 20, 40 and 10 high; if
            // every height is 0, every bar takes the full height.
            float height = highest == 0 ? available : available * mRectHeights.get(index) / highest;
            canvas.drawRect(left, bottom - height, left + width, bottom,
                    index == mCurrentPage ? mPaintFill : mPaintPage);
            left += width + mGap;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The page is stored before forwarding so that the next draw fills its bar; a position
        // past the list's end fills no bar.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
