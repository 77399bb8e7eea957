package com.alvavex.svenbenny.mibkit.events;

/**
 * The issue pager has settled on the vertical at mPosition.
 */
public class VerticalSelectedEvent {
    public int mPosition;

    /**
     * The settled page of the issue pager, fixed once the event is built.
     */
    public VerticalSelectedEvent(int position) {
        mPosition = position;
    }
}
