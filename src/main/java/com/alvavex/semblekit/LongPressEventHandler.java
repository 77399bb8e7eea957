package com.alvavex.semblekit;

/**
 * Implemented by the screen showing a page; LongPressListener calls it when a block is pressed
 * and held.
 */
public interface LongPressEventHandler {

    /**
     * Takes no argument, so the handler cannot tell which block was pressed.
     */
    void onLongPressActivated();
}
