/*
 * Event carrying one int, mShowButton, which can be read through the public field or through
 * showButton().
 */
package com.alvavex.svenbenny.mibkit.events;

public class ShowArchiveEvent {
    public int mShowButton;

    public ShowArchiveEvent(int showButton) {
        mShowButton = showButton;
    }

    public int showButton() {
        return mShowButton;
    }
}
