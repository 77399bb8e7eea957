package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.utils.MIBUtils;

/**
 * The slides of a vertical's deck, paged top to bottom: a ViewPager whose pages are moved into a
 * column and whose drags are read with x and y swapped.
 */
public class DeckViewPager extends ViewPager {

    public DeckViewPager(Context context) {
        this(context, null);
    }

    public DeckViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The transformer cancels the pager's sideways slide and replaces it with a vertical one.
        // true reverses the drawing order of the pages.
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Moves each page from its place in the row to its place in the column.
     */
    private static final class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // position is the page's offset from the shown page, in pages. With a 1080 x 1920 page
            // at position 0.5, translationX is -540, which cancels the pager's own shift, and
            // translationY is 960.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        }
    }

    /**
     * Turns a vertical drag into the horizontal one the pager reads.
     */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // Each coordinate is scaled into the other axis's range. In a 1080 x 1920 view, (0, 1920)
        // becomes (1080, 0). Applying the swap twice gives back the original point, and
        // onInterceptTouchEvent relies on that.
        event.setLocation((event.getY() / height) * width, (event.getX() / width) * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // the children get the event as it came
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }

    /**
     * Never: a sideways drag on the deck belongs to the issue pager around it.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    public int getCount() {
        // This is zero with no adapter, so the touch checks treat a deck without slides as empty.
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }

    /**
     * True when the touch is on something of the shown slide that takes touches of its own: a
     * clickable area, a web page, a slide show, a video or an image sequence.
     */
    public boolean isTouchOnInteractiveBlock(MotionEvent event) {
        if (getVisibility() != VISIBLE || getCount() == 0) {
            return false;
        }
        return MIBUtils.checkTouchArea(this, event, ClickableAreaBlock.ClickableAreaView.class, 0) != null
                || MIBUtils.checkTouchArea(this, event, WebView.class, 0) != null
                || MIBUtils.checkTouchArea(this, event, ViewPager.class, 0) != null
                || MIBUtils.checkTouchArea(this, event, VideoView.class, 0) != null
                || MIBUtils.checkTouchArea(this, event, ImageSequenceView.class, 0) != null;
    }

    /**
     * True when the touch is on a hidden popup or none, so that a drag there may move the issue
     * pager; false on an open inline popup.
     */
    public boolean checkIfPopUpInVisible(MotionEvent event) {
        return MIBUtils.checkTouchArea(this, event, InlinePopupView.class, 0) == null;
    }

    /**
     * True when the touch hits nothing of the shown slide: no interactive block and no opaque pixel
     * of an image. A touch the overlay already took (isTouchOnOverlay 1) is never empty.
     */
    public boolean isTouchOnEmpty(MotionEvent event, int isTouchOnOverlay) {
        if (getVisibility() != VISIBLE || getCount() == 0) {
            return true;
        }
        if (isTouchOnOverlay == 1 || isTouchOnInteractiveBlock(event)) {
            return false;
        }
        // An image counts as hit only where its pixel under the touch is opaque, so transparent
        // parts of a slide let the touch through.
        ImageView image = (ImageView) MIBUtils.checkTouchArea(this, event, ImageView.class, 0);
        return image == null || !MIBUtils.touchOnOpaque(image, event);
    }

    /**
     * A touch handed over by the vertical, in the vertical's own coordinates.
     */
    public boolean dispatchTouchEventFromVertical(MotionEvent event) {
        // dispatchTouchEvent goes through this pager's onInterceptTouchEvent and onTouchEvent, so
        // the event is swapped like any other.
        return dispatchTouchEvent(event);
    }

    /**
     * A single tap that landed on the tower's empty part: clicks the clickable area of the shown
     * slide under it, if any.
     */
    public void handleSingleTap(MotionEvent event) {
        View clickableArea = MIBUtils.checkTouchArea(this, event, ClickableAreaBlock.ClickableAreaView.class, 0);
        if (clickableArea != null) {
            clickableArea.performClick();
        }
    }
}
