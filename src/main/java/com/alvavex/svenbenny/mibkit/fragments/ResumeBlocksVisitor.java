/*
 * Resumes HTML, panorama and "googleadmob" ad blocks as a Vertical.BlockVisitor walks the blocks,
 * mirroring the pause visitor's branches.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.AdBlock;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.PanoramaBlock;
import com.alvavex.svenbenny.mibkit.model.Vertical;

/**
 * Puts all blocks in the resume state.
 */
public final class ResumeBlocksVisitor implements Vertical.BlockVisitor
{
    @Override
    public void visit(final AbstractBlockItem block) {

        // The branches are exclusive: a block gets at most one onResume call, from the first class
        // it matches in the order HTML, panorama, ad.
        if (HtmlBlock.class.isInstance(block)) {
            ((HtmlBlock) block).onResume();
        } else if (PanoramaBlock.class.isInstance(block)) {
            ((PanoramaBlock) block).onResume();
        } else if (AdBlock.class.isInstance(block)) {
            final AdBlock adBlock = (AdBlock) block;
            // Only this exact ad type is resumed, the same one the pause and destroy visitors
            // handle.
            if (adBlock.getType().equals("googleadmob")) {
                adBlock.onResume();
            }
        }
    }
}
