/*
 * Draws an oval filling the view. Bit 1 of the block part enables the fill and bit 2 enables the
 * outline, using paints from ShapeView.
 */
package com.alvavex.semblekit.blockviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.alvavex.semblekit.model.blocks.ShapeBlock;

public class OvalView extends ShapeView {
    private final RectF mOuterOval = new RectF();
    private final RectF mStrokeOval = new RectF();

    public OvalView(Context context, ShapeBlock block) {
        super(context, block);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both bits can be set, and then the outline is drawn over the fill.
        if ((mShapeBlock.getBlockPart() & 1) != 0) {
            canvas.drawOval(mOuterOval, mFillPaint);
        }

        if ((mShapeBlock.getBlockPart() & 2) != 0) {
            canvas.drawOval(mStrokeOval, mStrokePaint);
        }

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mOuterOval.set(0, 0, getWidth(), getHeight());
        if ((mShapeBlock.getBlockPart() & 2) != 0) {
            mStrokeOval.set(mOuterOval);
            // A stroke is centred on its path, so insetting by half the width keeps the whole
            // outline inside the view bounds.
            mStrokeOval.inset(pxFromDp(mShapeBlock.getStrokeWidth() / 2.0), pxFromDp(mShapeBlock.getStrokeWidth() / 2.0));
        }
    }
}
