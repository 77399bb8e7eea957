/*
 * Holds one page as Gson reads it: id, type from the JSON "class" key, background color, title,
 * bottom margin and the ordered block list under "content". Getters return stored values directly,
 * except the color, which is converted on every call. hasBackLink tolerates null entries in the
 * block list.
 */
package com.alvavex.semblekit.model.pages;

import com.google.gson.annotations.SerializedName;
import com.alvavex.semblekit.model.blocks.Block;
import com.alvavex.semblekit.utils.SembleColor;

import java.io.Serializable;
import java.util.List;

public class Page implements Serializable {

    @SerializedName("pageId")
    private String mPageId;

    @SerializedName("class")
    private String mPageType;

    @SerializedName("backgroundColor")
    private String mBackgroundColor;

    @SerializedName("content")
    private List<Block> mBlocks;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("bottomMargin")
    private float mBottomMargin;

    public String getPageId() {
        return mPageId;
    }

    public String getPageType() {
        return mPageType;
    }

    public int getBackgroundColor() {
        // The color string passes through SembleColor.rgba on each call, and the result is not
        // cached.
        return SembleColor.rgba(mBackgroundColor);
    }

    public List<Block> getBlocks() {
        return mBlocks;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The stored float is widened to double on return.
     */
    public double getBottomMargin() {
        return mBottomMargin;
    }

    /**
     * Returns true as soon as any block reports a back link and stops scanning at the first hit.
     */
    public boolean hasBackLink() {

        // Throws if the page has no "content" list; a null block entry from an unknown class is
        // skipped.
        for (Block block : mBlocks) {
            if (block != null && block.hasBackLink())
                return true;
        }

        return false;

    }


}
