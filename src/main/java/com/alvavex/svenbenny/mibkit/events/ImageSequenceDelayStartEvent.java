/*
 * Signals a delayed start for an image sequence, built either from a block type or from an
 * ImageSequenceBlock.
 */
package com.alvavex.svenbenny.mibkit.events;

import com.alvavex.svenbenny.mibkit.model.ImageSequenceBlock;

public class ImageSequenceDelayStartEvent {
    public ImageSequenceBlock imageSequenceBlock;
    public int blockType = 0;

    /**
     * Leaves imageSequenceBlock null, while the other constructor leaves blockType at 0, so
     * readers must check which constructor was used.
     */
    public ImageSequenceDelayStartEvent(int blockType) {
        this.blockType = blockType;
    }

    public ImageSequenceDelayStartEvent(ImageSequenceBlock imageSequenceBlock) {
        this.imageSequenceBlock = imageSequenceBlock;
    }

    public ImageSequenceBlock getImageSequenceBlock() {
        return imageSequenceBlock;
    }

    public int getSlideBlockType() {
        return blockType;
    }
}
