package com.alvavex.svenbenny.mibkit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a deck: its blocks on a background colour, with a scaled height.
 */
public class Slide {
    public String mId;
    public int mHeight;
    public int mBackgroundColor;
    /**
     * Filled in place by whoever builds the slide. getBlockList returns this list itself.
     */
    public final ArrayList<Block> mBlockList = new ArrayList<>();

    public String getId() {
        return mId;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public List<Block> getBlockList() {
        return mBlockList;
    }
}
