/*
 * Derives vertical and horizontal border sizes in pixels from a view size and a screen size,
 * clamping both at zero. Both constructors use the same arithmetic; one reads the screen size from
 * DisplayMetrics and the other takes it directly.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Class that provides the skeleton information on the border areas... Like the amount of white space at left, right etc
 */
public class IssueBorder {
    public int mIssueHeight;
    public int mIssueWidth;

    public int mBorderHeight = 0;
    public int mBorderWidth = 0;

    public IssueBorder(DisplayMetrics dm, int orientation, int mSViewHeight, int mSViewWidth) {
        mIssueHeight = mSViewHeight;
        mIssueWidth = mSViewWidth;
        // Half of what the view height exceeds the screen height by, e.g. view 2000 and screen
        // 1800 give 100; a shorter view is clamped to 0 below.
        mBorderHeight = (mSViewHeight - dm.heightPixels) / 2;
        // Both branches start from the view height; portrait subtracts the smaller of screen width
        // and view width, e.g. (2000 - min(1080, 1200)) / 2 = 460.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            mBorderWidth = (mSViewHeight - Math.min(dm.widthPixels, mSViewWidth)) / 2;
        else
            mBorderWidth = (mSViewHeight - Math.min(dm.widthPixels, mSViewHeight)) / 2;
        if (mBorderHeight < 0)
            mBorderHeight = 0;
        if (mBorderWidth < 0)
            mBorderWidth = 0;
    }

    public IssueBorder(int screenWidth, int screenHeight, int orientation, int mSViewWidth, int mSViewHeight) {
        mIssueHeight = mSViewHeight;
        mIssueWidth = mSViewWidth;
        mBorderHeight = (mSViewHeight - screenHeight) / 2;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            mBorderWidth = (mSViewHeight - Math.min(screenWidth, mSViewWidth)) / 2;
        else
            mBorderWidth = (mSViewHeight - Math.min(screenWidth, mSViewHeight)) / 2;
        if (mBorderHeight < 0)
            mBorderHeight = 0;
        if (mBorderWidth < 0)
            mBorderWidth = 0;
    }
}
