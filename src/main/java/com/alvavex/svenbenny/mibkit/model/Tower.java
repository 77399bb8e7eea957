package com.alvavex.svenbenny.mibkit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The scrolling column of a vertical: its blocks, top to bottom.
 */
public class Tower {
    /**
     * Filled in place in top-to-bottom order. getBlockList returns this list itself.
     */
    public final ArrayList<Block> mBlockList = new ArrayList<>();

    public List<Block> getBlockList() {
        return mBlockList;
    }
}
