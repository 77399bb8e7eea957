/*
 * An axis-aligned rectangle stored as four edges, with width and height computed as differences.
 * It can be built empty, copied, or parsed from a "{{x, y}, {w, h}}" string, and it supports
 * scaling and a vertical overlap test.
 */
package com.alvavex.semblekit.utils;

import java.io.Serializable;

public class Rect implements Serializable {

    private static final String TAG = Rect.class.getSimpleName();
    public float top;
    public float left;
    public float right;
    public float bottom;

    public Rect() {

        this.top = 0;
        this.left = 0;
        this.right = 0;
        this.bottom = 0;

    }

    /**
     * Returns a new rect with every edge multiplied, so the origin scales too: with 0.5, edges
     * left 10, top 20, right 30, bottom 40 become 5, 10, 15, 20.
     */
    public Rect designedFrame(float scalePercent) {

        Rect rect = new Rect();


        rect.top = this.top * scalePercent;
        rect.left = this.left * scalePercent;
        rect.right = this.right * scalePercent;
        rect.bottom = this.bottom * scalePercent;

        return rect;
    }

    public Rect(Rect rect) {
        this.top = rect.top;
        this.left = rect.left;
        this.right = rect.right;
        this.bottom = rect.bottom;
    }


    public Rect(String rectRaw) {
        // Strips braces and commas and splits on single spaces, so "{{10, 20}, {30, 40}}" becomes
        // 10 20 30 40: left 10 and top 20, then width and height, giving right 40 and bottom 60.
        rectRaw = rectRaw.replaceAll("\\{|\\}|,", "");
        String[] splitString = rectRaw.split(" ");
        this.left = Float.valueOf(splitString[0]);
        this.top = Float.valueOf(splitString[1]);
        this.right = Float.valueOf(splitString[2]) + left;
        this.bottom = Float.valueOf(splitString[3]) + top;
    }

    public float getHeight() {
        return bottom - top;
    }

    public float getWidth() {
        return right - left;
    }

    /**
     * Checks overlap with the vertical range only and counts touching edges, so a rect from 10 to
     * 50 intersects 50 to 80.
     */
    public boolean intersect(float top, float bottom) {
        if (this.top > bottom || this.bottom < top)
            return false;

        return true;
    }

    public void setHeight(float height) {
        // Keeps top fixed and moves bottom; setWidth likewise keeps left fixed.
        this.bottom = top + height;
    }

    public void setWidth(float width) {
        right = left + width;
    }


}
