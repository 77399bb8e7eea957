package com.alvavex.svenbenny.whitelabelapplication.views

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image as wide as it is given, as high as its picture's proportions make it; its picture is
 * placed by the image matrix (a banner scales it to the screen's width).
 */
class ProportionalImageView(context: Context) : AppCompatImageView(context) {
    init {
        scaleType = ScaleType.MATRIX
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val picture = drawable
        // Without a picture or with no positive intrinsic width, it measures as a plain image,
        // which also avoids dividing by zero.
        if (picture == null || picture.intrinsicWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The height ignores heightMeasureSpec: a width of 1080 with a 600 by 200 picture gives
        // 360.
        setMeasuredDimension(width, width * picture.intrinsicHeight / picture.intrinsicWidth)
    }
}
