/*
 * Builds the fill and stroke paints for a shape view once, at construction, from the part flags,
 * colours and stroke width of its ShapeBlock.
 */
package com.alvavex.semblekit.blockviews;

import android.content.Context;
import android.graphics.Paint;

import com.alvavex.semblekit.model.blocks.ShapeBlock;

public abstract class ShapeView extends BlockView {
	public final ShapeBlock mShapeBlock;
	public Paint mFillPaint, mStrokePaint;

	public ShapeView(Context context, ShapeBlock block) {
		super(context, block);
		mShapeBlock = block;

		// Fill and Stroke are bit flags: parts 3 builds both paints, and the default parts value 1
		// builds only the fill paint. A paint whose bit is clear stays null, so drawing code must
		// check it first.
		if ((block.getBlockPart() & ShapeBlock.Fill) != 0) {
			mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mFillPaint.setStyle(Paint.Style.FILL);
			mFillPaint.setColor(block.getFillColor());
		}

		if ((block.getBlockPart() & ShapeBlock.Stroke) != 0) {
			mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The stroke width is stored in dp and is scaled to device pixels here.
			mStrokePaint.setStrokeWidth(pxFromDp(block.getStrokeWidth()));
			mStrokePaint.setStyle(Paint.Style.STROKE);
			mStrokePaint.setColor(block.getStrokeColor());
		}
	}
}
