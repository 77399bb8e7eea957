package com.alvavex.svenbenny.mibkit.events;

/**
 * A bookmark was removed: the issue's path, the vertical's id and its position in the issue.
 */
public class FavoriteEvent {
    /**
     * Identifies the issue by its path, not by a GUID as IssueSelectedEvent does.
     */
    public String mIssueID;
    public String mVerticalID;
    public int mVerticalPosition;
}
