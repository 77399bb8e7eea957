/*
 * Holds a video block's type and URL from JSON and hands itself to SembleVideoView for display.
 * When the type is YouTube, it extracts the video id from the URL.
 */
package com.alvavex.semblekit.model.blocks;

import android.content.Context;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.alvavex.semblekit.blockviews.BlockView;
import com.alvavex.semblekit.blockviews.SembleVideoView;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoBlock extends Block {

    /**
     * These are the values the JSON "type" field is compared against; here only Youtube changes
     * behavior.
     */
    public static final int Normal = 0;
    public static final int Youtube = 1;


    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoType {
    }

    @SerializedName("type")
    private int mVideoType;

    @SerializedName("url")
    private String mVideoURL;

    public Pattern youtubePattern = Pattern.compile("(?:www\\.)?youtube\\.com");
    public Pattern youtubeShortPattern = Pattern.compile("(?:www\\.)?youtu\\.be");

    @Override
    public BlockView getView(Context context, File paths) {
        return new SembleVideoView(context, this);
    }

    @Override
    public BlockView getView(Context context, File paths, String videoURL) {
        mVideoURL = videoURL;
        return getView(context, paths);

    }

    public String getYoutubeVideoId() {
        if (mVideoType == Youtube) {
            Uri uri = Uri.parse(mVideoURL);
            String host = uri.getHost();

            Matcher m = youtubePattern.matcher(host);
            Matcher n = youtubeShortPattern.matcher(host);

            if (m.matches()) {
                return uri.getQueryParameter("v");
            } else if (n.matches()) {
                return uri.getLastPathSegment();
            }
        }
        return null;
    }

    public int getVideoType() {
        return mVideoType;
    }

    public String getVideoURL() {
        return mVideoURL;
    }

}
