/*
 * Forwards scroll changes to the blocks inside the scroll view's first child. For each block it
 * sends a display hint: VISIBLE when the block overlaps the visible range, GONE otherwise. It then
 * passes the scroll offsets on to that block.
 */
package com.alvavex.semblekit.blockviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class SembleScrollView extends ScrollView {

    public SembleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        ViewGroup viewGroup = (ViewGroup) getChildAt(0);
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                // Every child of the content group must be a BlockView, or this cast throws.
                BlockView v = (BlockView) viewGroup.getChildAt(i);
                // The first check tests whether the block starts above the bottom of the viewport;
                // the nested check compares its Y plus getBottom against the scroll top.
                if (v.getY() <= getHeight() + t) {
                    if (v.getY() + v.getBottom() >= t) {
                        v.dispatchDisplayHint(View.VISIBLE);
                    } else {
                        v.dispatchDisplayHint(View.GONE);
                    }
                } else {
                    v.dispatchDisplayHint(View.GONE);
                }

                // Every block receives the scroll position, whether or not it is visible.
                v.scrollPositionChanged(l, t, oldl, oldt);
            }
        }
    }
}
