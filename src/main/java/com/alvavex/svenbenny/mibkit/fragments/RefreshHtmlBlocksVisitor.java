/*
 * Calls refreshView on each HTML block it visits, ignoring every other kind of block.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.Vertical;

/**
 * Refreshes the views of all HTML blocks.
 */
public final class RefreshHtmlBlocksVisitor implements Vertical.BlockVisitor
{
    @Override
    public void visit(final AbstractBlockItem block)
    {
        // A null block or any non-HTML block fails this check and is left alone.
        if (HtmlBlock.class.isInstance(block))
        {
            ((HtmlBlock) block).refreshView();
        }
    }
}
