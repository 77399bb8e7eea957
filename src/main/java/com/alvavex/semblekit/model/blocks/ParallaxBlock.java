/*
 * Image block variant that adds a flag for the parallax speed and builds a ParallaxImageView. It
 * inherits the image name, shape and corner radius from ImageBlock.
 */
package com.alvavex.semblekit.model.blocks;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alvavex.semblekit.blockviews.BlockView;
import com.alvavex.semblekit.blockviews.ParallaxImageView;

import java.io.File;

public class ParallaxBlock extends ImageBlock {

    // if false, it will be faster than scroll.
    @SerializedName("slowerThanScroll")
    private boolean mSlowerThanScroll;

    @Override
    public BlockView getView(Context c, File cacheDir) {
        // The cache-directory overload passes only the directory to the view.
        return new ParallaxImageView(c, this, cacheDir);
    }

    @Override
    public BlockView getView(Context c, File cacheDir, String Pageidentifier) {
        // This overload passes both the page identifier and the cache directory, whereas the
        // ImageBlock version passes only the identifier.
        return new ParallaxImageView(c, this, Pageidentifier, cacheDir);
    }

    public boolean isSlowerThanScroll() {
        return mSlowerThanScroll;
    }
}
