package com.alvavex.svenbenny.mibkit.events;

/**
 * A long press on the reader; isPdfImageLongPress when it was on a page of the PDF reader.
 */
public class LongPressEvent {
    /**
     * False for long presses anywhere outside the PDF reader's pages.
     */
    public boolean isPdfImageLongPress;
}
