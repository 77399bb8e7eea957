package com.alvavex.svenbenny.mibkit.pdf;

/**
 * How PDF pages are rendered: the size of the page bitmaps, the quality (scale over the page's own
 * size) they were worked out with, and how many pages beside the shown one are kept rendered.
 */
public class PdfRendererParams {
    private float mRenderQuality;
    /**
     * Pages kept rendered on each side of the shown one; the pool holds 2n + 1 bitmaps.
     */
    private int mOffScreenSize;
    /**
     * Pixel size of every page bitmap.
     */
    private int mWidth;
    private int mHeight;

    public void setRenderQuality(float renderQuality) {
        mRenderQuality = renderQuality;
    }

    public int getOffScreenSize() {
        return mOffScreenSize;
    }

    public void setOffScreenSize(int offScreenSize) {
        mOffScreenSize = offScreenSize;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
}
