/*
 * Base model for a grid block, with its Gson-mapped frame, pinning, link settings, tags and
 * dynamic-height flag. It also holds the int constants for link types, shapes, part flags and
 * pinning. Each subclass creates its own view through getView. compareTo orders blocks by the top
 * of their frame, with group blocks placed first among blocks that share a top.
 */
package com.alvavex.semblekit.model.blocks;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alvavex.semblekit.blockviews.BlockView;
import com.alvavex.semblekit.model.Tags;
import com.alvavex.semblekit.utils.Rect;

import java.io.File;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A class representing an abstract grid block.
 */
public abstract class Block implements Serializable, Comparable<Block> {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BlockShape {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LinkType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BlockPart {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Pinning {
    }

    /**
     * Link type codes stored in mLinkType. Any value other than None counts as a link in hasLink.
     */
    public static final int None = 0,
            Back = 1,
            WebView = 3,
            Share = 4,
            Phone = 5,
            Email = 6;

    public static final int Rect = 0;
    public static final int RoundCornerRect = 1;
    public static final int Circle = 2;
    public static final int Oval = 3;

    /**
     * Part flags are bits that can be combined with OR: Fill | Stroke is 3.
     */
    public static final int Fill = 1;
    public static final int Stroke = 1 << 1;
    public static final int RSSFeed = -1;

    public static final int Page = 2;
    public static final int Top = 1;
    public static final int Bottom = 2;


    @SerializedName("rect")
    private Rect mRect;

    @SerializedName("pinning")
    private
    @Pinning
    int mPinning;

    @SerializedName("fromBottom")
    private float mPinningfromBottom;

    @SerializedName("transition")
    private int mTransition;

    @SerializedName("linkID")
    private String mLinkId;

    /**
     * None is the default when the JSON has no linkType key.
     */
    @SerializedName("linkType")
    private
    @LinkType
    int mLinkType = None;

    @SerializedName("weblink")
    private String mWebLink;

    @SerializedName("sharelink")
    private String mShareLink;

    @SerializedName("phonelink")
    private String mPhoneNumber;

    @SerializedName("emaillink")
    private String mEmailLink;

    @SerializedName("tags")
    private Tags mTags;

    @SerializedName("respectDH")
    private boolean mRespectDynamicHeight;

    /**
     * Every concrete block must supply this view factory.
     */
    public abstract BlockView getView(Context context, File cacheDir);

    /**
     * The base version returns null. Only the image-based subclasses override it, so callers must
     * handle null for other block types.
     */
    public BlockView getView(Context context, File cacheDir, String Pageidentifier){
        return null;
    };

    public int pinning() {
        return mPinning;
    }

    public boolean hasLink() {
        return mLinkType != None;
    }

    public boolean hasBackLink() {
        return mLinkType == Back;
    }

    public @LinkType
    int getLinkType() {
        return mLinkType;
    }

    public int getTransition() {
        return mTransition;
    }

    public String getLinkId() {
        return mLinkId;
    }

    public String getWebLink() {
        return mWebLink;
    }

    public String getShareLink() {
        return mShareLink;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getEmailLink() {
        return mEmailLink;
    }

    public Rect getRect() {
        return mRect;
    }

    public Tags getTags() {
        return mTags;
    }

    public float getPinningBottom() {
        return mPinningfromBottom;
    }

    public boolean isRespectDynamicHeight() {
        return mRespectDynamicHeight;
    }

    /**
     * Sorts by frame top, ascending. For example, a block at top 10 comes before one at top 20.
     * When the tops are equal, a GroupBlock sorts before a block that is not a GroupBlock, so a
     * group at top 10 comes before a shape at top 10. Both blocks must have a non-null rect.
     */
    @Override
    public int compareTo(Block block) {
        if (this.mRect.top < block.mRect.top)
            return -1;
        else if (this.mRect.top > block.mRect.top)
            return 1;

        if (!(this instanceof GroupBlock) && block instanceof GroupBlock)
            return 1;
        // Two GroupBlocks on the same top compare as equal.
        if (this instanceof GroupBlock && !(block instanceof GroupBlock))
            return -1;

        return 0;
    }
}
