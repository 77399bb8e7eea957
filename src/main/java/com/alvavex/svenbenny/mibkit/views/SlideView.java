package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A page of a deck (R.layout.slide): SlideRenderer puts the slide's blocks in it at their pinned
 * places.
 */
public class SlideView extends FrameLayout {

    /**
     * The constructor only passes through; the blocks are added from outside.
     */
    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
