/*
 * Line block model with Gson field mappings: width, colour string and a vertical flag. Its view is
 * a LineView.
 */
package com.alvavex.semblekit.model.blocks;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alvavex.semblekit.blockviews.BlockView;
import com.alvavex.semblekit.blockviews.LineView;
import com.alvavex.semblekit.utils.SembleColor;

import java.io.File;

public class LineBlock extends Block {

    /**
     * Stays 0 unless the JSON gives a width.
     */
    @SerializedName("width")
    private float mLineWidth = 0;

    @SerializedName("color")
    private String mLineColor;

    @SerializedName("vertical")
    private boolean mVerticalDivider = false;

    public float getLineWidth() {
        return mLineWidth;
    }

    /**
     * The colour string is parsed through SembleColor.rgba on every call.
     */
    public int getLineColor() {
        return SembleColor.rgba(mLineColor);
    }

    public boolean isVerticalDivider() {
        return mVerticalDivider;
    }

    @Override
    public BlockView getView(Context c, File cacheDir) {
        return new LineView(c, this);
    }
}
