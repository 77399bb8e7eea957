/*
 * Shows an image that moves at a different speed from the page scroll, giving a parallax effect.
 * Either constructor reads the image's pixel size from a file and loads the image with Picasso.
 * layoutView sizes the image to the block width, and calculateImagePositon sets its vertical
 * offset from the scroll position, both at layout and on every scroll.
 */
package com.alvavex.semblekit.blockviews;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvavex.semblekit.model.blocks.ParallaxBlock;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ParallaxImageView extends BlockView {

    private final ImageView mImageView;
    private final ParallaxBlock mParallaxblock;
    /**
     * The visible page height taken from minSize in layoutView; the parallax formulas use it as
     * the scroll window.
     */
    private int mPageHeight;
    private int mImgWidth;
    private int mImgHeight;

    public ParallaxImageView(final Context context, final ParallaxBlock parallaxBlock, File printPath) {
        super(context, parallaxBlock);
        mParallaxblock = parallaxBlock;

        File imgfile = new File(printPath, parallaxBlock.getImageName());
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setBackgroundColor(Color.TRANSPARENT);

        // The size is read and the image loaded only when the file exists; otherwise both sizes
        // stay 0.
        if (imgfile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without loading pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgfile.getPath(), options);
            mImgWidth = options.outWidth;
            mImgHeight = options.outHeight;

            Picasso.get().load(imgfile).into(mImageView);
        }
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(mImageView);
    }

    public ParallaxImageView(final Context context, final ParallaxBlock parallaxBlock, String imageurl, File cachePath) {
        super(context, parallaxBlock);
        mParallaxblock = parallaxBlock;

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setBackgroundColor(Color.TRANSPARENT);

        // The size comes from the cached file while the pixels are loaded from the URL.
        File imgfile = new File(cachePath, parallaxBlock.getImageName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgfile.getPath(), options);
        mImgWidth = options.outWidth;
        mImgHeight = options.outHeight;

        Picasso.get().load(imageurl).into(mImageView);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(mImageView);
    }

    @Override
    public BlockView layoutView(final BlockView prevBlock, Point minSize) {
        super.layoutView(prevBlock, minSize);

        mPageHeight = minSize.y;
        // Scales the image to mRect.right, keeping its aspect ratio. Example: a 400 px-wide image
        // on a 1080 px rect gives a factor of 2.7.
        float factor = mRect.right / mImgWidth;
        mImageView.setX(0);
        mImageView.setY(0);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(Math.round(mRect.right), (int)(factor * mImgHeight)));

        calculateImagePositon(0);

        // Returns the previous block rather than this view.
        return prevBlock;
    }

    private void calculateImagePositon(int scrollTop) {
        float factor = mRect.getWidth() / mImgWidth;
        float height = factor * mImgHeight;

        float f;
        if (mParallaxblock.isSlowerThanScroll()) {
            // An image taller than the page moves at half the scroll speed. Example: with top =
            // 1000 and scrollTop = 600, f = -200.
            if (height > mPageHeight) {
                f = (scrollTop - mRect.top) * 0.5f;
            } else {
                float dy = height - mRect.getHeight();
                // Spreads the image's extra height over the scroll range in which the block fits
                // the page. Example: image 600, rect 400, page 1200, top 1000 and scrollTop 200
                // give -800 * 200 / 800 = -200.
                f = (scrollTop - mRect.top) * dy / (mPageHeight - mRect.getHeight());
            }
        } else {
            float dy = -(height - mRect.getHeight());
            // f is 0 when the block's top reaches the bottom of the screen. It is dy, so the image
            // has moved up by its full overflow, when the block's bottom leaves the top of the
            // screen.
            f = (scrollTop + mPageHeight - mRect.top) * dy / (mRect.getHeight() + mPageHeight);
        }
        mImageView.setY(f);
    }

    @Override
    public void scrollPositionChanged(int l, int t, int oldl, int oldt) {
        super.scrollPositionChanged(l, t, oldl, oldt);

        // Only the vertical scroll offset affects the image.
        calculateImagePositon(t);
    }
}
