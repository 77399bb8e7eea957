package com.alvavex.svenbenny.mibkit.events;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics hit, posted on the EventBus for the analytics handlers: what happened (such as
 * "Issue Opened" or "Video Played"), or the screen shown when mScreenTag is set, with its
 * parameters ("issue", "article", "video id", "link", ...).
 */
public class AnalyticsEvent {
    public String mEventDescription;
    public String mScreenTag;
    /**
     * Starts as an empty map, so handlers can add parameters without creating one first.
     */
    public Map<String, String> mParameters = new HashMap<>();
}
