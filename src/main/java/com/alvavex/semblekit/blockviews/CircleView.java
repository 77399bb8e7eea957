/*
 * Draws a ShapeBlock as a circle centred in the view, filling it, stroking it or both according to
 * the block's part bits, with the radius worked out on each layout.
 */
package com.alvavex.semblekit.blockviews;

import android.content.Context;
import android.graphics.Canvas;

import com.alvavex.semblekit.model.blocks.ShapeBlock;

public class CircleView extends ShapeView {

    private float mOuterRadius;

    public CircleView(Context context, ShapeBlock block) {
        super(context, block);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // bit 1: fill
        if ((mShapeBlock.getBlockPart() & 1) != 0) {
            canvas.drawCircle(
                    (float) getWidth() / 2,
                    (float) getHeight() / 2,
                    mOuterRadius,
                    mFillPaint);
        }
        // bit 2: stroke
        if ((mShapeBlock.getBlockPart() & 2) != 0) {
            // The radius shrinks by half the stroke width, so a 6 px stroke on a 60 px radius
            // draws at 57.
            canvas.drawCircle(
                    (float) getWidth() / 2,
                    (float) getHeight() / 2,
                    mOuterRadius - pxFromDp(mShapeBlock.getStrokeWidth()) / 2,
                    mStrokePaint);
        }

    }

    /**
     * The radius is half the shorter side, so a 200 by 120 view gets 60 and the circle fits in the
     * view.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        double d = Math.min(getHeight(), getWidth());
        mOuterRadius = (float) (d / 2);
    }

}
