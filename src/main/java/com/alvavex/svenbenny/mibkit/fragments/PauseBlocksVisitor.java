/*
 * Pauses HTML, panorama and "googleadmob" ad blocks one at a time as a Vertical.BlockVisitor walks
 * the blocks; it is the counterpart of the resume visitor.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.AdBlock;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.PanoramaBlock;
import com.alvavex.svenbenny.mibkit.model.Vertical;

/**
 * Puts all blocks in the pause state.
 */
public final class PauseBlocksVisitor implements Vertical.BlockVisitor
{
    @Override
    public void visit(final AbstractBlockItem block) {

        // The branches are exclusive, so a block gets at most one onPause call, from the first
        // class it matches, checked in the order HTML, panorama, ad.
        if (HtmlBlock.class.isInstance(block)) {
            ((HtmlBlock) block).onPause();
        } else if (PanoramaBlock.class.isInstance(block)) {
            ((PanoramaBlock) block).onPause();
        } else if (AdBlock.class.isInstance(block)) {
            final AdBlock adBlock = (AdBlock) block;
            // Ad blocks of any other type are skipped and keep running.
            if (adBlock.getType().equals("googleadmob")) {
                adBlock.onPause();
            }
        }
    }
}
