/*
 * Feed block model with Gson field mappings: the feed URL and type, CSV separator and encoding,
 * background and separator-line styling, and a list of element templates with their own frames and
 * fonts. Colours are kept as strings and are converted to ints through SembleColor.rgba each time
 * a getter is called. getView creates a FeedView for the block.
 */
package com.alvavex.semblekit.model.blocks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;

import com.google.gson.annotations.SerializedName;
import com.alvavex.semblekit.blockviews.BlockView;
import com.alvavex.semblekit.blockviews.FeedView;
import com.alvavex.semblekit.utils.Rect;
import com.alvavex.semblekit.utils.SembleColor;

import java.io.File;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * A class representing a Feed block
 */
public class FeedBlock extends Block {

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeedType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CSVEncoding {
    }

    @SerializedName("backgroundColor")
    private String mBackgroundColor;

    @SerializedName("separationLineThickness")
    private int mSeparationLineThickness;

    @SerializedName("separationLineColor")
    private String mSeparationLineColor;

    @SerializedName("elementArray")
    private List<FeedElement> mElements;

    @SerializedName("separationLineSeparateElements")
    private boolean mSeparationLine;

    @SerializedName("alternateBackgroundColors")
    private boolean mAlternateColor;

    @SerializedName("alternativeBackgroundColor")
    private String mAlternateBackgroundColor;

    @SerializedName("feedURL")
    private String mfeedURL;

    /**
     * Defaults to "rss" when the JSON has no feedType key.
     */
    @SerializedName("feedType")
    private String mFeedType = FEED_TYPE_RSS;

    @FeedType
    public static final String FEED_TYPE_RSS = "rss";
    public static final String FEED_TYPE_CSV = "csv";
    public static final String FEED_TYPE_ATOM = "atom";

    /**
     * The separator is kept as an int; 0 is the default when the JSON has no value for it.
     */
    @SerializedName("CSVSeparator")
    private int mCSVSeparator = 0;

    public static final int ENCODING_UNKNOWN = -1;
    public static final int ENCODING_UTF_8 = 4;
    public static final int ENCODING_ISO_8859_1 = 5;

    /**
     * Defaults to ENCODING_UNKNOWN (-1) when the JSON gives no encoding.
     */
    @SerializedName("CSVEncoding")
    private
    @CSVEncoding int mCSVEncoding = ENCODING_UNKNOWN;

    /**
     * The colour string is parsed again on every call, so cache the result when it is used often.
     */
    public int getBackgroundColor() {
        return SembleColor.rgba(mBackgroundColor);
    }

    public int getSeparationLineThickness() {
        return mSeparationLineThickness;
    }

    public int getSeparationLineColor() {
        return SembleColor.rgba(mSeparationLineColor);
    }

    public List<FeedElement> getFeedElements() {
        return mElements;
    }

    public boolean isSeparationLine() {
        return mSeparationLine;
    }

    public boolean isAlternateColor() {
        return mAlternateColor;
    }

    /**
     * Applies only when isAlternateColor is true; the flag and this colour are read separately.
     */
    public int getAlternateBackgroundColor() {
        return SembleColor.rgba(mAlternateBackgroundColor);
    }

    public String getFeedURL() {
        return mfeedURL;
    }

    public @FeedType String getFeedType() {
        return mFeedType;
    }

    @Override
    public BlockView getView(Context c, File cacheDir) {
        return new FeedView(c, this);
    }

    public int getCSVSeparator() {
        return mCSVSeparator;
    }

    public @CSVEncoding int getCSVEncoding() {
        return mCSVEncoding;
    }

    /**
     * A template for one field of a feed item: its frame, alignment, element and type strings, and
     * font settings. As a non-static inner class, each instance holds a hidden reference to its
     * FeedBlock, which is itself Serializable through Block.
     */
    public class FeedElement implements Serializable {

        @SerializedName("rect")
        private Rect mRect;

        @SerializedName("align")
        private String mFontAlign;

        @SerializedName("element")
        private String mElement;

        @SerializedName("type")
        private String mType;

        @SerializedName("fontName")
        private String mFontName;

        @SerializedName("color")
        private String mFontColor;

        @SerializedName("fontSize")
        private int mFontSize;

        @SerializedName("fontFamily")
        private String mFontFamily;

        /**
         * Maps "left", "center" and "right" to the matching Gravity values; any other string, such
         * as "justify", gives Gravity.START. mFontAlign must be non-null, since a switch on a null
         * String throws NullPointerException.
         */
        @SuppressLint("RtlHardcoded")
        public int getFontAlign() {
            switch (mFontAlign) {
                case "left":
                    return Gravity.LEFT;
                case "center":
                    return Gravity.CENTER;
                case "right":
                    return Gravity.RIGHT;
                default:
                    return Gravity.START;
            }
        }

        public Rect frame() {
            return mRect;
        }

        public String element() {
            return mElement;
        }

        public String type() {
            return mType;
        }

        public String getFontName() {
            return mFontName;
        }

        /**
         * The font colour string is parsed on every call, just like the block-level colours.
         */
        public int getFontColor() {
            return SembleColor.rgba(mFontColor);
        }

        public int getFontSize() {
            return mFontSize;
        }
    }
}
