/*
 * Immutable event reporting which item index of a SlideShowBlock is visible, together with the
 * View that contains it. All three references are final and are set only in the constructor.
 */
package com.alvavex.svenbenny.mibkit.events;

import android.view.View;

import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;

public class SlideShowVisibilityEvent {

    private final SlideShowBlock mSlideShowBlock;
    private final int mVisibleItem;
    private final View mContainer;

    public SlideShowVisibilityEvent(SlideShowBlock slideShowBlock, int visibleItem, View container) {
        mSlideShowBlock = slideShowBlock;
        mVisibleItem = visibleItem;
        mContainer = container;
    }

    public View getContainer() {
        return mContainer;
    }

    public SlideShowBlock getSlideShowBlock() {
        return mSlideShowBlock;
    }

    public int getVisibleItem() {
        return mVisibleItem;
    }
}
