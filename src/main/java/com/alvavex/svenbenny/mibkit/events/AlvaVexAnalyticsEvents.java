package com.alvavex.svenbenny.mibkit.events;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics event ids under which events are recorded in the events database
 * (analytics_event_id), by event name.
 */
public class AlvaVexAnalyticsEvents {
    /**
     * Ids are unique across all three tables and grouped by the table their events go to. Names
     * must match exactly, case included.
     */
    private static final Map<String, String> EVENT_IDS = new HashMap<>();

    static {
        // app_events
        EVENT_IDS.put("View menu RSS", "1");
        EVENT_IDS.put("View menu live", "2");
        EVENT_IDS.put("Banner click", "3");
        EVENT_IDS.put("Ad click", "4");
        // issue_events
        EVENT_IDS.put("Free issue download cancel", "5");
        EVENT_IDS.put("Paid issue download cancel", "6");
        EVENT_IDS.put("Subscription api issue download cancel", "7");
        // vertical_events
        EVENT_IDS.put("Play audio media", "8");
        EVENT_IDS.put("Play video media", "9");
    }

    /**
     * The id of the named event, or null for a name that has none.
     */
    public String getEventId(String eventName) {
        // Returns null for an unknown name and also for a null name.
        return EVENT_IDS.get(eventName);
    }
}
