/*
 * Shape block model with Gson field mappings: stroke width, corner radius, part flags, shape code
 * and fill and stroke colours. getView picks the view class from the shape code, and ShapeView
 * turns the part flags into paints.
 */
package com.alvavex.semblekit.model.blocks;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alvavex.semblekit.blockviews.BlockView;
import com.alvavex.semblekit.blockviews.CircleView;
import com.alvavex.semblekit.blockviews.OvalView;
import com.alvavex.semblekit.blockviews.RectView;
import com.alvavex.semblekit.utils.SembleColor;

import java.io.File;

public class ShapeBlock extends Block {

    @SerializedName("strokewidth")
    private double mStrokeWidth = 0;

    @SerializedName("corner")
    private double mRoundCornerRadius = 0;

    /**
     * Defaults to Fill alone, so a shape with no parts key gets a fill paint but no stroke paint.
     */
    @SerializedName("parts")
    private
    @BlockPart int mBlockPart = Fill;

    @SerializedName("shape")
    private @BlockShape int mShape = Rect;

    @SerializedName("fillcolor")
    private String mFillColor;

    @SerializedName("strokecolor")
    private String mStrokeColor;


    public double getStrokeWidth() {
        return mStrokeWidth;
    }

    public double getRoundCornerRadius() {
        return mRoundCornerRadius;
    }

    public @BlockPart int getBlockPart() {
        return mBlockPart;
    }

    public int getShape() {
        return mShape;
    }

    /**
     * The fill and stroke colour strings are parsed on every call. Each colour is read only when
     * its part flag is set.
     */
    public int getFillColor() {
        return SembleColor.rgba(mFillColor);
    }

    public int getStrokeColor() {
        return SembleColor.rgba(mStrokeColor);
    }

    @Override
    public BlockView getView(Context c, File cacheDir) {
        // default is placed next to Rect, so an unknown shape code such as 7 falls through to a
        // RectView. RoundCornerRect also uses RectView; only Circle and Oval get their own view
        // classes.
        switch (getShape()) {
            default:
            case Rect:
                return new RectView(c, this);
            case RoundCornerRect:
                return new RectView(c, this);
            case Circle:
                return new CircleView(c, this);
            case Oval:
                return new OvalView(c, this);
        }
    }
}
