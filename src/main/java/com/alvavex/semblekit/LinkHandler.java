package com.alvavex.semblekit;

import com.alvavex.semblekit.blockviews.BlockView;
import com.alvavex.semblekit.model.blocks.Block;
import com.pkmmte.pkrss.Article;

/**
 * Implemented by the screen showing a page (the fragment tagged "Grid", or PageActivity); the
 * block views hand it the links that are tapped.
 */
public interface LinkHandler {

    /**
     * A linked block was tapped; its link type says what to do.
     */
    void onLinkActivated(Block block, BlockView blockView);

    /**
     * A link to another page of the grid was tapped (see LinkParser.isInternal).
     */
    void onInternalLinkActivated(String href);

    /**
     * Opens a web address with the given PageTransition code.
     */
    void openWebLink(String url, int transition);

    /**
     * An article of a feed block was tapped.
     */
    void onRssLinkActivated(Block block, BlockView blockView, Article article);
}
