package com.alvavex.semblekit;

import com.alvavex.semblekit.blockviews.BlockView;
import com.alvavex.semblekit.model.blocks.Block;

/**
 * Implemented by the screen showing a page; a block view that learns its real size after layout
 * (measured text, a loaded feed) reports it here so that the page is laid out again. Width and
 * height are -1 when the view only asks for a new layout.
 */
public interface BlockSizeChangeHandler {

    /**
     * Either size may be -1, so a handler must check them before taking them as real sizes.
     */
    void onBlockSizeChange(float width, float height, BlockView blockView, Block block);
}
