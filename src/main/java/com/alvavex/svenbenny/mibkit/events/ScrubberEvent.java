package com.alvavex.svenbenny.mibkit.events;

/**
 * Opens ("open"), closes ("close") or toggles ("toggle") the scrubber.
 */
public class ScrubberEvent {
    /**
     * Expected values are "open", "close" or "toggle"; there is no other action.
     */
    public String mAction;
}
