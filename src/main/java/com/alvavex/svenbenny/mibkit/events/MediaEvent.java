package com.alvavex.svenbenny.mibkit.events;

/**
 * A reader link media://&lt;id&gt;/&lt;action&gt;: plays, pauses or stops the media item of the current
 * vertical with this id; no action toggles it, or opens a video of another activity.
 */
public class MediaEvent {
    public String mMediaId;
    /**
     * Null toggles the item, or may open a video of another activity.
     */
    public String mAction;
}
