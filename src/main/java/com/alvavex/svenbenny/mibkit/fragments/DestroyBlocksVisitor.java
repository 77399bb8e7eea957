/*
 * Releases panorama blocks, and ad blocks whose type is exactly "googleadmob", as a
 * Vertical.BlockVisitor walks every block; all other blocks are left untouched.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.AdBlock;
import com.alvavex.svenbenny.mibkit.model.PanoramaBlock;
import com.alvavex.svenbenny.mibkit.model.Vertical;

/**
 * Puts all blocks in the destroy state.
 */
public final class DestroyBlocksVisitor implements Vertical.BlockVisitor
{
    @Override
    public void visit(final AbstractBlockItem block)
    {
        // Class.isInstance is false for null, so a null block matches neither branch and is
        // skipped.
        if (PanoramaBlock.class.isInstance(block))
        {
            ((PanoramaBlock) block).onDestroy();
        }
        else if (AdBlock.class.isInstance(block))
        {
            final AdBlock adBlock = (AdBlock) block;

            // The exact, case-sensitive match means an ad block of any other type is not
            // destroyed.
            if (adBlock.getType().equals("googleadmob"))
            {
                adBlock.onDestroy();
            }
        }
    }
}
