package com.alvavex.svenbenny.mibkit.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * As many bitmaps of the params' size as pages are kept rendered (the shown one and the off-screen
 * ones on either side), handed out in turn by position: a position reuses, cleared, the bitmap of
 * the position one round before it.
 */
public class SimpleBitmapPool implements BitmapContainer {
    private final PdfRendererParams mParams;
    private final Bitmap[] mBitmaps;

    public SimpleBitmapPool(PdfRendererParams params) {
        mParams = params;
        // Off-screen size 1 gives 3 bitmaps. The count is fixed here; the params' size is read
        // each time a bitmap is created.
        mBitmaps = new Bitmap[params.getOffScreenSize() * 2 + 1];
    }

    @Override
    public Bitmap get(int position) {
        // With 3 slots, positions 1, 4 and 7 share index 1.
        int index = position % mBitmaps.length;
        if (mBitmaps[index] == null) {
            mBitmaps[index] = Bitmap.createBitmap(mParams.getWidth(), mParams.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            // Erased so that a reused bitmap does not show the page it held before.
            mBitmaps[index].eraseColor(Color.TRANSPARENT);
        }
        return mBitmaps[index];
    }

    @Override
    public void clear() {
        for (int index = 0; index < mBitmaps.length; index++) {
            if (mBitmaps[index] != null) {
                mBitmaps[index].recycle();
                // Emptied slots get new bitmaps on the next get.
                mBitmaps[index] = null;
            }
        }
    }
}
