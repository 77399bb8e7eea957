/*
 * Carries a web block's settings from JSON (HTML file name, HTML folder, URL and a link-following
 * flag) and passes itself, with the paths directory, to SembleWebView for display.
 */
package com.alvavex.semblekit.model.blocks;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alvavex.semblekit.blockviews.BlockView;
import com.alvavex.semblekit.blockviews.SembleWebView;

import java.io.File;

public class WebViewBlock extends Block {

    @SerializedName("HTMLFilename")
    private String mHTMLFilename;

    @SerializedName("HTMLFolder")
    private String mHTMLFolder;

    @SerializedName("url")
    private String mWebUrl;

    @SerializedName("followLinks")
    private boolean mFollowLinks;

    public String getHTMLFilename() {
        return mHTMLFilename;
    }

    public String getHTMLFolder() {
        return mHTMLFolder;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public boolean isFollowLinks() {
        return mFollowLinks;
    }

    @Override
    public BlockView getView(Context context, File paths) {
        // Unlike the text and video blocks, this view also receives the paths directory.
        return new SembleWebView(context, this, paths);
    }

    @Override
    public BlockView getView(Context context, File paths, String weburl) {
        // Replaces the JSON url before the view is built, so SembleWebView receives the new
        // address.
        mWebUrl = weburl;
        return getView(context, paths);
    }
}
