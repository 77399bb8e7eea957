package com.alvavex.svenbenny.mibkit.events;

/**
 * A reader link trigger://&lt;id&gt;: fires the clickable area of the current vertical with this id.
 */
public class TriggerEvent {
    /**
     * Matched only against clickable areas of the current vertical.
     */
    public String mTriggerId;
}
