package com.alvavex.svenbenny.mibkit.events;

/**
 * A reader link popup://&lt;id&gt;/&lt;action&gt;: opens, closes or (no action) toggles the popup of the
 * current vertical with this popup id.
 */
public class PopupEvent {
    public String mPopup;
    /**
     * Null toggles the popup instead of opening or closing it.
     */
    public String mAction;
}
