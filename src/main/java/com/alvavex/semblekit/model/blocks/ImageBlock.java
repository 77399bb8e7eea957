/*
 * Image block model with Gson field mappings: asset file name, corner radius and shape. The two
 * getView overloads build a SembleImageView either from a cache directory or from a page
 * identifier.
 */
package com.alvavex.semblekit.model.blocks;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alvavex.semblekit.blockviews.BlockView;
import com.alvavex.semblekit.blockviews.SembleImageView;

import java.io.File;

public class ImageBlock extends Block {

    @SerializedName("assetFile")
    private String mImageName;

    @SerializedName("corner")
    private double mRoundCornerRadius = 0;

    /**
     * Defaults to the Rect shape code, 0, when the JSON has no shape key.
     */
    @SerializedName("shape")
    private int mShape = Rect;


    @Override
    public BlockView getView(Context c, File cacheDir) {
        return new SembleImageView(c, this, cacheDir);
    }

    @Override
    public BlockView getView(Context c, File cacheDir, String Pageidentifier) {
        return new SembleImageView(c, this, Pageidentifier);
    }

    public int getShape() {
        return mShape;
    }

    public double getRoundCornerRadius() {
        return mRoundCornerRadius;
    }

    public String getImageName() {
        return mImageName;
    }
}
