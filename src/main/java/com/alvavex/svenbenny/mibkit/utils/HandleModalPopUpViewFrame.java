package com.alvavex.svenbenny.mibkit.utils;

/**
 * The width of the slide that modal popups are laid out against, set once a slide is laid out.
 */
public class HandleModalPopUpViewFrame {
    private static HandleModalPopUpViewFrame mInstance;
    private int mWidth;

    /**
     * Made lazily without a lock.
     */
    public static HandleModalPopUpViewFrame Instance() {
        if (mInstance == null) {
            mInstance = new HandleModalPopUpViewFrame();
        }
        return mInstance;
    }

    public int getWidth() {
        // 0 until setWidth is first called.
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }
}
