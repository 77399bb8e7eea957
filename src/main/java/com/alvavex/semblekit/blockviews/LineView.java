/*
 * Draws one straight line across the view, horizontal by default or vertical when the block is a
 * vertical divider. The colour and the stroke width, converted from dp, come from the block.
 * onLayout recomputes the end points each time the size changes, and onDraw strokes between them.
 */
package com.alvavex.semblekit.blockviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.alvavex.semblekit.model.blocks.LineBlock;

public class LineView extends BlockView {
    private final Paint mPaint;
    private final LineBlock mBlock;
    /**
     * Both points start at the origin and are overwritten in place on each layout, so nothing is
     * drawn before the first layout.
     */
    private final Point mStartPoint;
    private final Point mToPoint;

    public LineView(Context context, LineBlock lineBlock) {
        super(context, lineBlock);

        mBlock = lineBlock;
        mPaint = new Paint();
        mPaint.setColor(mBlock.getLineColor());
        mPaint.setStrokeWidth(pxFromDp(mBlock.getLineWidth()));
        mPaint.setStyle(Paint.Style.STROKE);
        mStartPoint = new Point(0, 0);
        mToPoint = new Point(0, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint uses the stroke style, so the line width comes from the stroke width set in
        // the constructor.
        canvas.drawLine(mStartPoint.x, mStartPoint.y, mToPoint.x, mToPoint.y, mPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);


        // Uses the layout width for vertical dividers and the height otherwise as the cross size; the line is centred by
        // subtracting its own stroke width first.
        float w = mBlock.isVerticalDivider() ? right - left : bottom - top;
        // The int cast is applied before the division. Example: a 21 px cross size and a 4 px
        // stroke give (int) 17 / 2 = 8.
        int lineCenter = (int)(w - pxFromDp(mBlock.getLineWidth())) / 2;
        if (mBlock.isVerticalDivider()) {
            mStartPoint.x = lineCenter;
            mStartPoint.y = 0;
            mToPoint.x = lineCenter;
            mToPoint.y = getHeight();
        } else {
            mStartPoint.x = 0;
            mStartPoint.y = lineCenter;
            mToPoint.x = getWidth();
            mToPoint.y = lineCenter;
        }
    }
}
