/*
 * Draws a rounded rectangle filling the view. Bit 1 of the block part enables the fill and bit 2
 * enables the outline, and both use the same corner radius.
 */
package com.alvavex.semblekit.blockviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.alvavex.semblekit.model.blocks.ShapeBlock;

public class RectView extends ShapeView {
    private float mOuterRadius;
    private final RectF mOuterRect = new RectF();
    private final RectF mStrokeRect = new RectF();

    public RectView(Context context, ShapeBlock block) {
        super(context, block);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if ((mShapeBlock.getBlockPart() & 1) != 0) {
            canvas.drawRoundRect(mOuterRect, mOuterRadius, mOuterRadius, mFillPaint);
        }

        if ((mShapeBlock.getBlockPart() & 2) != 0) {
            canvas.drawRoundRect(mStrokeRect, mOuterRadius, mOuterRadius, mStrokePaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mOuterRect.set(0, 0, getWidth(), getHeight());

        // The radius is a fraction of half the shorter side. Example: a factor of 1 on a 200 x 100
        // view gives 50, which rounds the short ends fully.
        mOuterRadius = (float)(mShapeBlock.getRoundCornerRadius() * Math.min(getHeight(), getWidth()) / 2);

        if ((mShapeBlock.getBlockPart() & 2) != 0) {
            mStrokeRect.set(mOuterRect);
            // Insetting by half the stroke width keeps the centred outline inside the view.
            mStrokeRect.inset(pxFromDp(mShapeBlock.getStrokeWidth() / 2.0), pxFromDp(mShapeBlock.getStrokeWidth() / 2.0));
        }
    }
}
