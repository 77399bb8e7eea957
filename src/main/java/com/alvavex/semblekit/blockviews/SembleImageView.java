/*
 * Shows an image filling the block, clipped to a shape chosen by the block. One constructor loads
 * a cached file, and the other loads a URL. onLayout rebuilds the clip path for the current size,
 * and onDraw applies it when it is not empty.
 */
package com.alvavex.semblekit.blockviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvavex.semblekit.model.blocks.Block;
import com.alvavex.semblekit.model.blocks.ImageBlock;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SembleImageView extends BlockView {
    private final ImageView mImageView;
    /**
     * Holds the outline of the chosen shape. It stays empty when the shape value is not 1, 2 or 3.
     */
    private final Path mPath = new Path();
    private final RectF mShapeRect = new RectF();
    private final ImageBlock mImageBlock;

    public SembleImageView(Context context, Block block, File cachePath) {
        super(context, block);

        mImageBlock = ((ImageBlock) block);
        File imgFile = new File(cachePath, mImageBlock.getImageName());
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The image is loaded only if the cached file exists; otherwise the ImageView stays empty.
        if (imgFile.exists()) {
            Picasso.get().load(imgFile).into(mImageView);
        }
        addView(mImageView);
    }

    public SembleImageView(Context context, ImageBlock imageBlock, String imageurl) {
        super(context, imageBlock);

        mImageBlock = imageBlock;
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Picasso.get().load(imageurl).into(mImageView);
        addView(mImageView);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An empty path leaves the canvas unclipped, so any other shape value shows the full
        // rectangle.
        if (!mPath.isEmpty()) {
            canvas.clipPath(mPath);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The path is cleared first so that a new layout does not add a second shape on top of the
        // old one.
        mPath.reset();

        switch (mImageBlock.getShape()) {
            case 1:
                mShapeRect.set(0, 0, getWidth(), getHeight());

                // The radius is the block's factor times half the shorter side, as in RectView.
                float mOuterRadius = (float)(mImageBlock.getRoundCornerRadius() * Math.min(getHeight(), getWidth()) / 2);

                mPath.addRoundRect(mShapeRect, mOuterRadius, mOuterRadius, Path.Direction.CW);
                break;
            case 2:
                // The circle fits the shorter side. Example: a 300 x 200 view gives radius 100
                // centred at (150, 100).
                mPath.addCircle(getWidth() / 2.0f, getHeight() / 2.0f, Math.min(getHeight(), getWidth()) / 2.0f, Path.Direction.CW);
                break;
            case 3:
                mShapeRect.set(0, 0, getWidth(), getHeight());
                // Unlike the circle, the oval stretches to the full width and height.
                mPath.addOval(mShapeRect, Path.Direction.CW);
                break;
        }
    }
}
