package com.alvavex.svenbenny.mibkit.pdf;

import android.graphics.Bitmap;

/**
 * Bitmaps to render PDF pages into, by page position.
 */
public interface BitmapContainer {
    /**
     * The bitmap to render the page at position into, ready for drawing.
     */
    Bitmap get(int position);

    /**
     * Lets go of every bitmap.
     */
    void clear();
}
