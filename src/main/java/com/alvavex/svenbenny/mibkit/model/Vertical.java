package com.alvavex.svenbenny.mibkit.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A vertical as read from its plist by VerticalParser: a tower of blocks, a deck of slides, or
 * both, and its popup blocks by popup id.
 */
public class Vertical {

    /**
     * Visits the block items of a vertical, see {@link #visitBlocks(BlockVisitor)}.
     */
    public interface BlockVisitor {
        void visit(AbstractBlockItem block);
    }

    /**
     * The slides of a deck, in order.
     */
    public static class Deck {
        public final ArrayList<Slide> mSlideList = new ArrayList<>();

        public List<Slide> getSlideList() {
            return mSlideList;
        }
    }

    public String mVerticalId;
    public boolean mDualLayout;
    public Tower mActiveTower;
    public Deck mActiveDeck;
    /**
     * A put with a popup id that is already present replaces the earlier block.
     */
    public final HashMap<String, Block> mClickReferenceHashMap = new HashMap<>();

    public String getVerticalId() {
        return mVerticalId;
    }

    public boolean isDualLayout() {
        return mDualLayout;
    }

    /**
     * Null when the vertical has no tower.
     */
    public Tower getActiveTower() {
        return mActiveTower;
    }

    /**
     * Null when the vertical has no deck.
     */
    public Deck getActiveDeck() {
        return mActiveDeck;
    }

    /**
     * Popup blocks of the tower and the deck, keyed by popup id.
     */
    public Map<String, Block> getClickReferenceHashMap() {
        return mClickReferenceHashMap;
    }

    /**
     * Hands every item of the tower's blocks, then of each slide's blocks, to the visitor.
     */
    public void visitBlocks(BlockVisitor visitor) {
        // Tower items come first, then each slide's items in deck order. A null tower or deck is
        // skipped.
        if (mActiveTower != null) {
            visitBlocks(mActiveTower.getBlockList(), visitor);
        }
        if (mActiveDeck != null) {
            for (Slide slide : mActiveDeck.getSlideList()) {
                visitBlocks(slide.getBlockList(), visitor);
            }
        }
    }

    /**
     * Only the items of the blocks in the list itself are visited. Blocks held inside a
     * SlideShowBlock, or only in the click reference map, are never reached.
     */
    private static void visitBlocks(List<Block> blocks, BlockVisitor visitor) {
        for (Block block : blocks) {
            for (AbstractBlockItem item : block.getBlockItemList()) {
                visitor.visit(item);
            }
        }
    }
}
