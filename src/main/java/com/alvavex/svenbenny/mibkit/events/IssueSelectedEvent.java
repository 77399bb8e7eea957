package com.alvavex.svenbenny.mibkit.events;

/**
 * An issue was chosen in the drawer (its GUID), or the drawer opened (no GUID).
 */
public class IssueSelectedEvent {
    /**
     * Null when the drawer opened and no issue was chosen.
     */
    public String mIssueGUID;
}
